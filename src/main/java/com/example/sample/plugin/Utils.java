package com.example.sample.plugin;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static final int REQUEST_CODE = 1;
    public static final String FILE_EXTENTION = ".tpk";
    public static final String OFFLINE_MAP_TPK = "/streetmap_SD.mmpk";
    public String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String SD_CARD_ROOT = "/storage/emulated/0/";

    public File file1;
    public File file2;

     public  List<String> myList;
    public List<File> mapList;
    public List<String> storageList;

    // Collects the .tpk files found one folder level below the external storage root.
    public List<File> GetMapList(){

        // Recreated on each call so repeated scans do not accumulate entries.
        storageList = new ArrayList<String>();
        mapList = new ArrayList<File>();
        myList = new ArrayList<String>();


        file1 = new File(path);
        File[] Filelist = file1.listFiles();

        if (Filelist != null)
        {
            for (int i = 0; i < Filelist.length; i++)
            {
                storageList.add(path + "/" + Filelist[i].getName());
            }
        }


        for (int i = 0; i < storageList.size(); i++)
        {
            file2 = new File(storageList.get(i));

            File[] data = file2.listFiles();

            if (data!=null){

                for(File name : data)
                {

                    // The match is case-sensitive, so "map.TPK" is skipped.
                    if(name.getName().endsWith(".tpk"))
                    {
                        mapList.add(name);
                    }


                }



            }

        }
        return  mapList;
    }

}
