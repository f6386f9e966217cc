import com.esri.arcgisruntime.location.NmeaDataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The runtime's example: feeds an NMEA file to an NmeaDataSource in chunks, as a receiver would
 * deliver it, and prints each location that the data source reports.
 * Run (see README): java -Djava.library.path=target/native -cp target/classes examples/NmeaExample.java FILE
 */
public class NmeaExample
{
  public static void main(String[] args) throws Exception
  {
    byte[] data = Files.readAllBytes(Paths.get(args[0]));
    NmeaDataSource source = new NmeaDataSource();
    source.addLocationChangedListener(event -> {
      NmeaDataSource.Location location = event.getLocation();
      StringBuilder satellites = new StringBuilder();
      for (NmeaDataSource.Location.SatelliteInfo satellite : location.getSatellites())
        satellites.append(' ').append(satellite.getId()).append(satellite.isInUse() ? "*" : "");
      System.out.printf("fix=%s pdop=%s hdop=%s vdop=%s dgpsAge=%s station=%d geoidSeparation=%s accuracy=%s satellites:%s%n",
          location.getFixType(), location.getPdop(), location.getHdop(), location.getVdop(), location.getDgpsAge(),
          location.getReferenceStationId(), location.getGeoidSeparation(), location.getAccuracyType(), satellites);
    });
    for (int i = 0; i < data.length; i += 64)
      source.parseData(Arrays.copyOfRange(data, i, Math.min(data.length, i + 64)));
  }
}
