package com.esri.arcgisruntime;

/**
 * An error raised by the runtime, with the code and domain it came from.
 */
public class ArcGISRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  
  public enum ErrorDomain
  {
    ARCGIS_RUNTIME
  }
  
  public ArcGISRuntimeException(int errorCode, ErrorDomain errorDomain, String message, String additionalMessage, Throwable cause)
  {
    // Without a message, the code and domain are what the exception tells.
    super(message != null ? message : errorDomain + " error " + errorCode, cause);
  }
}
