/*
 * Asks a remote JSON-RPC service for update status and tracks the check's progress in runState,
 * publishing UpdateStateChangedEvent on each change. checkForUpdates builds the parameters from
 * the cached license, adding for editions other than 'F' a fingerprint from the host keys.
 * callCheckForUpdates then sends them and returns the service's statusCode. The time of the last
 * check is kept in AppSettings as milliseconds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public final class UpdateChecker {
   private final Logger logger;
   /**
    * Null until the first check starts.
    */
   private UpdateState              runState;
   public static final UpdateChecker instance = new UpdateChecker();

   private UpdateChecker() {
      super();
      this.logger = Logger.getLogger(getClass());
   }

   @RuntimeMarker2
   public final UpdateState getRunState() {
      return this.runState;
   }

   private void cancel() {
      this.setRunState( UpdateState.CANCELLING);
   }

   private static void setLastCheckTime(final Date time) {
      AppSettings.setLastCheckTime( time.getTime());
   }

   private static Date getLastCheckTime() {
      final long time;

      time = AppSettings.getLastCheckTime();

      return new Date( time);
   }

   @RuntimeMarker2
   private void setRunState( final UpdateState runState) {
      // Publishes only on a real change, so setting the same state twice sends one event.
      if (this.runState != runState) {
         this.runState = runState;
         this.logger.debug( "Entering state " + runState);
         SubscriberRegistrar.publish( new UpdateStateChangedEvent( ));
      }
   }

   public final int checkForUpdates() {
      final int statusCode;
      final int licenseNumber;
      final License local;
      String fp;

      this.setRunState( UpdateState.RUNNING);
      local = License.cached;

      // Edition 'F' sends license number 0 and an empty fingerprint. Other editions send the
      // license number and the owner, followed for each host key by its kind, cast to one byte and
      // passed through HexConverter.toHex, and its hash.
      if ('F' == local.edition) {
         licenseNumber = 0;
         fp = "";
         statusCode = this.callCheckForUpdates( licenseNumber, fp, AppConfig.getVersion() + "-" + local.edition, AppConfig.getProductCode(), local.seats);
      } else {
         licenseNumber = local.licenseNumber;
         fp = local.owner;
         for (HostKey hostKey : (ArrayList<HostKey>) SystemFingerprint.getAll()) {
            fp += HexConverter.toHex( new byte[] { (byte) hostKey.kind });
            fp += hostKey.hash;
         }
         statusCode = this.callCheckForUpdates( licenseNumber, fp, AppConfig.getVersion() + "-" + local.edition, AppConfig.getProductCode(), local.seats);
      }

      // FINISHED is set even when the call failed; the status code tells the caller the outcome.
      this.setRunState ( UpdateState.FINISHED);
      return statusCode;
   }

   private int callCheckForUpdates( final int licenseNumber, final String fp, final String version, final String productCode, final int seats) {
      final ArrayList params;
      final JSONObject response;
      final int       result;

      // Positional parameters in this order: license number, fingerprint, version joined to the
      // edition by a dash, the os.name property or an empty string, product code and seat count.
      params = new ArrayList();
      params.add(Integer.valueOf( licenseNumber));
      params.add( fp);
      params.add( version);
      params.add( System.getProperty("os.name", ""));
      params.add( productCode);
      params.add( Integer.valueOf( seats));

      this.logger.debug( "Checking for updates - " + params);

      try {
         response = (JSONObject) JsonRpcClient.invokeRpc( AppConfig.getUpdateApiUrl(), "checkForUpdates2", params.toArray(), 2);
         this.logger.debug( "Response: " + response);
         
         result = Integer.parseInt( String.valueOf( response.get("statusCode")));
      } catch (final Exception ex) {
         this.logger.warn( "Failed to check for updates: " + ex.getMessage(), ex);
         return -100;
      }
      return result;
   }
}
