/*
 * Shows a purchase screen for five subscription test products plus upload and restore buttons, and
 * enables each product button only while the local purchase database holds no row for that
 * product. onCreate opens the database, creates a WelmevikBillingService for market requests and
 * binds IWelmevikService for reporting purchases. It then registers an observer with
 * ResponseHandler so billing results come back through a Handler. Purchase-state callbacks forward
 * the purchase to IWelmevikService and then recompute the button states. Because the
 * IWelmevikService binding completes asynchronously, ids may still be null when a button or
 * callback uses it.
 */
package net.welmevik.service.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.service.IWelmevikService;
import net.welmevik.service.billing.Constants.PurchaseState;
import net.welmevik.service.billing.Constants.ResponseCode;
import net.welmevik.service.billing.WelmevikBillingService.RequestPurchase;
import net.welmevik.service.billing.WelmevikBillingService.RestoreTransactions;

import org.json.JSONObject;

public class WelmevikPurchaseActivity1 extends Activity {
   private static final String TAG = "DokosumaPurchaseActivity1";

   /**
    * Created in onCreate and handed to the observer, which delivers billing callbacks through it.
    */
   Handler mHandler;

   WelmevikPurchaseObserver mObserver;
   /**
    * Created in onCreate and unbound in onDestroy; every request method checks it for null before
    * use.
    */
   WelmevikBillingService dbs;
   /**
    * Stays null until serviceConnectionIds connects and returns to null on disconnect.
    * executeUpload checks it first, while the other callers reach it inside try blocks that log
    * any exception.
    */
   IWelmevikService ids;
   PurchaseDatabase mPuchaseDatabase;


   /**
    * Written only by the observer's onBillingSupported; it is separate from the
    * isBillingSupported() method of the same name.
    */
   boolean isBillingSupported;

   private class WelmevikPurchaseObserver extends PurchaseObserver {
       private static final String DB_INITIALIZED = "db_initialized";
       private static final String TAG = "WelmevikPurchaseObserver";

       public WelmevikPurchaseObserver(Handler handler) {
           super(WelmevikPurchaseActivity1.this, handler);
       }

       @Override
       public void onBillingSupported(boolean supported, String type) {
           FmaLogger.put(Level.DEBUG, TAG
                   , "  onBillingSupported(). supported: " + supported);


           // A null type counts as in-app. For "subs" the field is set true without reading the
           // supported flag, and any other type shows the not-supported dialog.
           if((type == null) || type.equals("inapp")){
               if(supported) {
                   Toast.makeText(context, "null or inapp billing supported.", Toast.LENGTH_LONG).show();
                   isBillingSupported = true;
               } else {
                   new AlertDialog.Builder(context)
                   .setIcon(R.drawable.ic_launcher)
                   .setTitle("bulling not supported")
                   .setMessage("")
                   .setNeutralButton("OK", null)
                   .show();

                   isBillingSupported = false;
               }
           }else if(type.equals("subs")){
               Toast.makeText(context, "subscription billing supported.", Toast.LENGTH_LONG).show();
               isBillingSupported = true;
           }else{
               new AlertDialog.Builder(context)
               .setIcon(R.drawable.ic_launcher)
               .setTitle("bulling not supported")
               .setMessage("")
               .setNeutralButton("OK", null)
               .show();
               isBillingSupported = false;
           }

       }

       @Override
       public void onPurchaseStateChange(PurchaseState purchaseState, String productId, String orderId, int quantity,
               long purchaseTime, String developerPayload) {
           FmaLogger.put(Level.DEBUG, TAG
                   , "  onPurchaseStateChange()");
           FmaLogger.put(Level.DEBUG, TAG
                   , "  itemId       : " + productId);
           FmaLogger.put(Level.DEBUG, TAG
                   , "  purchaseState: " + purchaseState);
           FmaLogger.put(Level.DEBUG, TAG
                   , "  orderId      : " + orderId);

           // The purchase is reported before the buttons are recomputed, and setPurchaseEnable
           // rebuilds every button from the database rather than from this single product.
           sendPurchaseInfo(productId, purchaseTime, purchaseState, orderId);

           setPurchaseEnable();
       }

       /**
        * The state enum is sent as its integer code in text form, and the order id is the fourth
        * argument. Any failure, including ids not yet bound, is logged and swallowed, so the
        * button refresh still runs.
        */
       private void sendPurchaseInfo(String productId, Long purchaseTime, PurchaseState purchaseState, String orderId){
           try {
               ids.isendPurchaseInfo(productId, Long.toString(purchaseTime), Integer.toString(PurchaseState.toInt(purchaseState)), orderId);
           } catch (Exception e) {
               FmaLogger.put(Level.DEBUG, TAG
                       , "Exception\n" + FmaStackTrace.getStackTrace(e));
               e.printStackTrace();
           }
       }

       private void updateDisplay() {
       }

       @Override
       public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
           FmaLogger.put(Level.DEBUG, TAG, "  onRequestPurchaseResponse() " + request.mProductId + ": " +
                       responseCode);
               // Logging only; no UI or database state changes for any response code.
               if (responseCode == ResponseCode.RESULT_OK) {
                   FmaLogger.put(Level.DEBUG, TAG, "purchase was successfully sent to server");
               } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                   FmaLogger.put(Level.DEBUG, TAG, "user canceled purchase");
               } else {
                   FmaLogger.put(Level.DEBUG, TAG, "purchase failed");
               }
       }

       @Override
       public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
           FmaLogger.put(Level.DEBUG, TAG, "  onRestoreTransactionsResponse()");

               // Only a successful restore sets DB_INITIALIZED in this activity's private
               // preferences, and commit writes it synchronously. An error leaves the flag
               // untouched.
               if (responseCode == ResponseCode.RESULT_OK) {
                   FmaLogger.put(Level.DEBUG, TAG,
                   "completed RestoreTransactions request");
                   // Record in the preferences that the database has been initialized.
                   SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                   SharedPreferences.Editor edit = prefs.edit();
                   edit.putBoolean(DB_INITIALIZED, true);
                   edit.commit();
               } else {
                   FmaLogger.put(Level.DEBUG, TAG,
                   "RestoreTransactions error: " + responseCode);
               }
       }

   }

   /**
    * Maps each button id to a fixed product id and type. The subscription button buys "test101",
    * the upload button sends "test002" as in-app, and an id with no case does nothing.
    */
   Button.OnClickListener purchaseButtonListener = new View.OnClickListener() {
       public void onClick(View v) {
           switch(v.getId()){
           case R.id.purchase_button_subscription:
               executePurchase("test101", "subs");
               break;
           case R.id.purchase_button_test102:
               executePurchase("test102", "subs");
               break;
           case R.id.purchase_button_test103:
               executePurchase("test103", "subs");
               break;
           case R.id.purchase_button_test104:
               executePurchase("test104", "subs");
               break;
           case R.id.purchase_button_test105:
               executePurchase("test105", "subs");
               break;
           case R.id.purchase_button_upload:
               executeUpload("test002", "inapp");
               break;
           case R.id.purchase_button_restore_transaction:
               executeRestoreTransaction();
               break;
       }
       }
   };

   Context context = this;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       FmaLogger.put(Level.DEBUG, TAG
               , "onCreate()");
       super.onCreate(savedInstanceState);

       // The left-icon feature is requested before any setContentView, because Android rejects
       // feature requests after content is added.
       final Window w = getWindow();
       w.requestFeature(Window.FEATURE_LEFT_ICON);
       setContentView(R.layout.main);
       w.setFeatureDrawableResource(
               Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

       // This replaces the main layout set above with the purchase layout, and the window icon
       // feature stays in effect.
       setContentView(R.layout.purchase2);

       // The database must exist before setPurchaseEnable and isEnablePurchase run later in
       // onCreate.
       mPuchaseDatabase = new PurchaseDatabase(context);

       // The billing helper is created directly with new and given this context, not started
       // through the framework.
       dbs = new WelmevikBillingService();
       dbs.setContext(context);

       // Binds by an intent whose action is the interface's canonical name. onServiceConnected
       // fires later, so ids is still null for the rest of onCreate.
       bindService(new Intent(IWelmevikService.class.getCanonicalName()), serviceConnectionIds, Context.BIND_AUTO_CREATE);

       mHandler = new Handler();
       mObserver = new WelmevikPurchaseObserver(mHandler);
       // The observer must be registered before any purchase or restore is started, otherwise
       // their responses would have no receiver.
       ResponseHandler.register(mObserver);

       // A failed check only logs a warning; the buttons are still set up and remain usable.
       if (!isBillingSupported()) {
           FmaLogger.put(Level.WARNING, TAG
                   , "not supported billingService");
       }

       setPurchaseEnable();

       ((Button)findViewById(R.id.purchase_button_subscription)).setOnClickListener(purchaseButtonListener);
       ((Button)findViewById(R.id.purchase_button_test102)).setOnClickListener(purchaseButtonListener);
       ((Button)findViewById(R.id.purchase_button_test103)).setOnClickListener(purchaseButtonListener);
       ((Button)findViewById(R.id.purchase_button_test104)).setOnClickListener(purchaseButtonListener);
       ((Button)findViewById(R.id.purchase_button_test105)).setOnClickListener(purchaseButtonListener);

       ((Button)findViewById(R.id.purchase_button_upload)).setOnClickListener(purchaseButtonListener);

       ((Button)findViewById(R.id.purchase_button_restore_transaction)).setOnClickListener(purchaseButtonListener);
   }

   @Override
   public void onDestroy() {
       FmaLogger.put(Level.DEBUG, TAG
               , "onDestroy()");
       super.onDestroy();

       // The billing helper is unbound before the service connection and the database are
       // released.
       if(dbs != null)dbs.unbind();

       if(serviceConnectionIds != null)unbindService(serviceConnectionIds);

       mPuchaseDatabase.close();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode,
           Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

       FmaLogger.put(Level.DEBUG, TAG
               , "onActivityResult()");
       FmaLogger.put(Level.DEBUG, TAG
               , "  requestCode :" + requestCode);
       FmaLogger.put(Level.DEBUG, TAG
               , "  resultCode :" + resultCode);

       // Only request code 500 together with result code 0 passes the INAPP_PURCHASE_DATA extra to
       // registerProductInfo; every other pair is just logged.
       if((requestCode == 500) && (resultCode == 0)){
           registerProductInfo(data.getStringExtra("INAPP_PURCHASE_DATA"));
       }else{
           FmaLogger.put(Level.DEBUG, TAG
                   , "missing...");
       }
   }

   /**
    * Each of the five product buttons is enabled exactly when isEnablePurchase finds no stored row
    * for its product. For example, a stored row with _id "test103" disables only the test103
    * button. Each call runs five full-table queries.
    */
   protected void setPurchaseEnable() {

       if(isEnablePurchase("test101")){
           ((Button)findViewById(R.id.purchase_button_subscription)).setEnabled(true);
       }else{
           ((Button)findViewById(R.id.purchase_button_subscription)).setEnabled(false);
           // Only test101 also switches the description text to the after-purchase string.
           setPurchasedLook();
       }

       if(isEnablePurchase("test102")){
           ((Button)findViewById(R.id.purchase_button_test102)).setEnabled(true);
       }else{
           ((Button)findViewById(R.id.purchase_button_test102)).setEnabled(false);
       }

       if(isEnablePurchase("test103")){
           ((Button)findViewById(R.id.purchase_button_test103)).setEnabled(true);
       }else{
           ((Button)findViewById(R.id.purchase_button_test103)).setEnabled(false);
       }

       if(isEnablePurchase("test104")){
           ((Button)findViewById(R.id.purchase_button_test104)).setEnabled(true);
       }else{
           ((Button)findViewById(R.id.purchase_button_test104)).setEnabled(false);
       }

       if(isEnablePurchase("test105")){
           ((Button)findViewById(R.id.purchase_button_test105)).setEnabled(true);
       }else{
           ((Button)findViewById(R.id.purchase_button_test105)).setEnabled(false);
       }
   }

   private void setPurchasedLook() {
       ((Button)findViewById(R.id.purchase_button_subscription)).setEnabled(false);
       ((TextView)findViewById(R.id.purchase_description_text_view)).setText(net.welmevik.R.string.purchase_description_after);
   }

   /**
    * Returns false as soon as any purchased row's _id equals productId, closing the cursor before
    * returning. It returns true when the table is empty or holds no match. A row whose columns
    * fail to read is logged and skipped, so it never blocks the product.
    */
   private boolean isEnablePurchase(String productId) {
       FmaLogger.put(Level.DEBUG, TAG
               , "isEnablePurchase()");

       Cursor c = mPuchaseDatabase.queryAllPurchasedItems();

       FmaLogger.put(Level.DEBUG, TAG
               , "db count " + c.getCount());

       if(c.moveToFirst()){

           do{
               String product_id;
               int quantity;
               try{
                   product_id = c.getString(c.getColumnIndex("_id"));
                   quantity = c.getInt(c.getColumnIndex("quantity"));

                   FmaLogger.put(Level.DEBUG, TAG
                           , "----");
                   FmaLogger.put(Level.DEBUG, TAG
                           , "product_id " + product_id);
                   FmaLogger.put(Level.DEBUG, TAG
                           , "count " + quantity);

                   if(productId.equals(product_id)){
                       c.close();
                       return false;
                   }

               } catch(Exception e) {
                   FmaLogger.put(Level.DEBUG, TAG
                           , "Exception\n" + FmaStackTrace.getStackTrace(e));
                   e.printStackTrace();
               }

           }while(c.moveToNext());

       }else{
           FmaLogger.put(Level.DEBUG, TAG
                   , "cursor.moveToFirst is false");
       }

       c.close();

       // The product's history is only printed for debugging; it does not affect the result.
       ArrayList<PurchaseDatabase.PurchasedData> pdList = mPuchaseDatabase.getPurchaseHistorySelectByProdutId(productId);

       for(PurchaseDatabase.PurchasedData pd : pdList){
           pd.allPrint();
       }

       return true;
   }

   /**
    * Starts from true and turns false, with a toast, when dbs is null or when
    * checkBillingSupported rejects the "subs" type. The in-app type is not checked here.
    */
   private boolean isBillingSupported() {
       FmaLogger.put(Level.DEBUG, TAG
               , "isBillingSupported()");

       boolean supported = true;

       if(dbs != null){
           if(!dbs.checkBillingSupported("subs")){
               FmaLogger.put(Level.WARNING, TAG
                       , "check billing errorr");
               Toast.makeText(this, "check billing error", Toast.LENGTH_LONG).show();
               supported = false;
           }
       }else{
           FmaLogger.put(Level.WARNING, TAG
                   , "dbs is null");
           Toast.makeText(this, "dbs is null", Toast.LENGTH_LONG).show();
           supported = false;
       }

       return supported;
   }

   /**
    * Parses the purchase JSON and forwards four of its fields, with the purchase token in the slot
    * where the observer sends the order id. A missing key makes getString throw JSONException,
    * which is logged, and then nothing is sent.
    */
   private void registerProductInfo(String puchaseData) {

       FmaLogger.put(Level.DEBUG, TAG
               , "registerProductInfo()");
       FmaLogger.put(Level.DEBUG, TAG
               , "  puchaseData:" + puchaseData);

       try {
           JSONObject json = new JSONObject(puchaseData);

           String productId = json.getString("productId");
           String purchaseTime = json.getString("purchaseTime");
           String purchaseState = json.getString("purchaseState");
           String purchaseToken = json.getString("purchaseToken");

           ids.isendPurchaseInfo(productId, purchaseTime, purchaseState, purchaseToken);

       } catch (Exception e) {
           FmaLogger.put(Level.DEBUG, TAG
                   , "Exception\n" + FmaStackTrace.getStackTrace(e));
           e.printStackTrace();
       }
   }

   /**
    * Delegates to the billing helper with an empty developer payload. The result arrives later
    * through the observer's onRequestPurchaseResponse and onPurchaseStateChange.
    */
   private void executePurchase(String productId, String itemType){
       FmaLogger.put(Level.DEBUG, TAG
               , "executePurchase()");
       FmaLogger.put(Level.DEBUG, TAG
               , "  productId:" + productId);
       FmaLogger.put(Level.DEBUG, TAG
               , "  itemType :" + itemType);

           if(dbs != null){
               dbs.requestPurchase(productId, itemType, "");
           }else{
               FmaLogger.put(Level.ERROR, TAG
                       , "dbs is null");
               Toast.makeText(context, "Billing service not connected.", Toast.LENGTH_LONG).show();
           }
   }

   /**
    * Owns the ids reference: it sets it from the binder on connect and clears it on disconnect.
    */
   ServiceConnection serviceConnectionIds = new ServiceConnection() {
       public void onServiceDisconnected(ComponentName className) {
           ids = null;
       }

       public void onServiceConnected(ComponentName className,
               IBinder service) {
           ids = net.welmevik.service.IWelmevikService.Stub.asInterface(service);
       }
   };

   /**
    * Sends a purchase record built locally rather than from billing data. It uses the current
    * epoch milliseconds as the purchase time, state "0" and a fixed token, and it only sends when
    * ids is bound.
    */
   private void executeUpload(String productId, String itemType){
       FmaLogger.put(Level.DEBUG, TAG
               , "  excecuteUpload()");

       if(ids != null){
           long ut = System.currentTimeMillis();
           String purchaseState = "0";

           String purchaseToken = "1234567890abcdefg";

           try {
               ids.isendPurchaseInfo(productId, Long.toString(ut), purchaseState, purchaseToken);

           } catch (Exception e) {
               FmaLogger.put(Level.DEBUG, TAG
                       , "Exception\n" + FmaStackTrace.getStackTrace(e));
               e.printStackTrace();
           }
       }else{
           FmaLogger.put(Level.ERROR, TAG
                   , "ids is null");
           Toast.makeText(context, "welmevik service not connected.", Toast.LENGTH_LONG).show();
       }
   }

   /**
    * Starts a restore whose outcome is reported to onRestoreTransactionsResponse, which sets the
    * database-initialized flag on success.
    */
   private void executeRestoreTransaction(){
       FmaLogger.put(Level.DEBUG, TAG
               , "executeRestoreTransaction()");

       if(dbs != null){
           dbs.restoreTransactions();
       }else{
           FmaLogger.put(Level.ERROR, TAG
                   , "dbs is null");
           Toast.makeText(context, "Billing service not connected.", Toast.LENGTH_LONG).show();
       }

   }


}
