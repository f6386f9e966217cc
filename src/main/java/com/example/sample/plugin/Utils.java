/*
 * Finds tile package files by scanning the external storage directory. It lists the top-level
 * entries and then looks inside each one for files ending in ".tpk". Results and intermediate
 * lists live in public instance fields that every GetMapList call replaces.
 */
package com.example.sample.plugin;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static final int REQUEST_CODE = 1;
    public static final String FILE_EXTENSION = ".tpk";
    public static final String OFFLINE_MAP_TPK = "/streetmap_SD.mmpk";
    /**
     * Resolved once, when the object is created; GetMapList scans from this directory.
     */
    public String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String SD_CARD_ROOT = "/storage/emulated/0/";

    public File storageRoot;
    public File storageFolder;

     public  List<String> myList;
    public List<File> mapList;
    public List<String> storageList;

    // Collects the .tpk files found one folder level below the external storage root.
    public List<File> GetMapList(){

        storageList = new ArrayList<String>();
        mapList = new ArrayList<File>();
        myList = new ArrayList<String>();


        storageRoot = new File(path);
        File[] fileList = storageRoot.listFiles();

        // listFiles gives null when the root can't be read, which leaves storageList and so the
        // result empty.
        if (fileList != null)
        {
            for (int i = 0; i < fileList.length; i++)
            {
                storageList.add(path + "/" + fileList[i].getName());
            }
        }


        for (int i = 0; i < storageList.size(); i++)
        {
            storageFolder = new File(storageList.get(i));

            // Plain files give null here and are skipped, so .tpk files lying directly in the root
            // are never returned.
            File[] data = storageFolder.listFiles();

            if (data!=null){

                for(File file : data)
                {

                    if(file.getName().endsWith(FILE_EXTENSION))
                    {
                        mapList.add(file);
                    }


                }



            }

        }
        return  mapList;
    }

}
