/*
 * Lets a debug user pick one of several preset server and e-mail combinations and turns the pick
 * into login properties text. Builder collects server and e-mail values, and build() pairs every
 * server with every e-mail into a fixed Login array. showDialog lists those pairs, and a tap
 * starts a background SOAP call. That call builds a connector for the chosen server, sends the
 * request from requestBuilder with the e-mail value as deviceId, and searches the response tree
 * for the soapMonteurIdAttribute value. A found ID goes through buildLoginPropertyData to the
 * Callback, while a missing one only shows a toast.
 */
package de.bradetor.mobil.commons.sync.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.SOAPConnectorBase;
import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapServerConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class DebugAutoLogin {
   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Builder
   //

   public static class Builder {
      /**
       * Has no default, so withSoapConnectorBuilder must be called before build. Picking a login
       * calls connectorBuilder.build on a background thread, and a null here throws
       * NullPointerException there.
       */
      private SoapConnectorBuilder connectorBuilder;
      /**
       * Each call to withEmail or withServer appends, so the same value added twice shows up twice
       * in the dialog; list order decides dialog order.
       */
      private List<Value> emails = new LinkedList<>();
      private List<Value> servers = new LinkedList<>();
      /**
       * These three defaults are passed unchanged to every instance that build() creates.
       */
      private String soapAction = "getProfilRequest";
      private String soapMonteurIdAttribute = "monteurID";
      private RequestBuilder requestBuilder = RequestBuilder.DEFAULT;


      public Builder withSoapConnectorBuilder(SoapConnectorBuilder soapConnectorBuilder) {
         this.connectorBuilder = soapConnectorBuilder;
         return this;
      }

      public Builder withEmail(String value,
                               String display) {
         emails.add(new Value(value, display));
         return this;
      }

      public Builder withServer(String value,
                                String display) {
         servers.add(new Value(value, display));
         return this;
      }

      /**
       * The lists are read once by the constructor, so withEmail or withServer calls made after
       * build() do not change an instance already built.
       */
      public DebugAutoLogin build() {
         return new DebugAutoLogin(connectorBuilder, soapAction, soapMonteurIdAttribute, requestBuilder, servers, emails);
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Callback
   //

   public interface Callback {
      /**
       * Receives the text written by Properties.store with the url, id and monteur keys. It is
       * called on the main thread from onPostExecute, and only when an ID was found.
       */
      void onLoginSelected(String propertyData);
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      SoapConnectorBuilder
   //

   public interface SoapConnectorBuilder {
      SOAPConnectorBase build(String url);
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      RequestBuilder
   //

   public interface RequestBuilder {
      /**
       * Default request: sessionID and version are fixed strings, and deviceID is the caller's
       * value, which LoadUserIdTask fills with the login's e-mail value.
       */
      RequestBuilder DEFAULT = (namespace, action, deviceId) -> {
         SoapObject request = new SoapObject(namespace, action);
         request.addProperty("sessionID", "?");
         request.addProperty("deviceID", deviceId);
         request.addProperty("version", "2");
         return request;
      };

      /**
       * namespace and action become the namespace and name of the root SoapObject.
       */
      SoapObject buildRequest(String namespace, String action, String deviceId);
   }

   ///////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Constants
   //

   private static final String URL = "url";
   /**
    * Keys of the properties text. The URL constant above is a string key, while new URL(...) below
    * still means java.net.URL because that position expects a type name.
    */
   private static final String USER_ID = "monteur";
   private static final String DEVICE_ID = "id";

   ///////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Fields
   //

   private final String soapAction;
   /**
    * Property name searched for anywhere in the response tree; its first match is taken as the ID.
    */
   private final String soapMonteurIdAttribute;
   final SoapConnectorBuilder connectorBuilder;
   /**
    * One entry per server/e-mail pair, in dialog order; the dialog's which index maps straight
    * into this array.
    */
   private final Login[] logins;
   private final RequestBuilder requestBuilder;

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Constructor
   //

   private DebugAutoLogin(SoapConnectorBuilder connectorBuilder,
                          String soapAction,
                          String soapMonteurIdAttribute, RequestBuilder requestBuilder,
                          List<Value> servers,
                          List<Value> emails) {
      this.connectorBuilder = connectorBuilder;
      this.soapAction = soapAction;
      this.soapMonteurIdAttribute = soapMonteurIdAttribute;
      this.requestBuilder = requestBuilder;
      // Example: 2 servers and 3 e-mails give 6 logins. If either list is empty, the array is
      // empty and hasLogins returns false.
      this.logins = new Login[servers.size() * emails.size()];

      int i = 0;
      // Servers form the outer loop, so entries are grouped by server: server 1 with each e-mail,
      // then server 2 with each e-mail.
      for (Value server : servers)
         for (Value email : emails)
            logins[i++] = new Login(server, email);
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Utilities
   //

   public boolean hasLogins() {
      // Lets the caller skip showDialog when there is nothing to pick.
      return logins.length > 0;
   }

   /**
    * Must be called on the main thread with a Context that can host dialogs, since the AsyncTask
    * and both dialogs are created there and the result is reported there.
    */
   public void showDialog(Context context,
                          Callback callback) {
      new AlertDialog.Builder(context)
            .setTitle("Login wählen")
            .setItems(logins, (dialog, which) -> {
               // The picker closes before the lookup starts, so only the progress dialog is
               // visible during the call.
               dialog.dismiss();

               // which is the tapped row, and rows are in the same order as logins.
               Login login = logins[which];

               new AsyncTask<Void, Void, String>() {

                  private ProgressDialog progressDialog;

                  @Override
                  protected void onPreExecute() {
                     // Indeterminate and not cancelable, so the user waits until onPostExecute
                     // dismisses it.
                     progressDialog = ProgressDialog.show(context, null, "Lade Monteur-ID", true, false);
                  }

                  @Override
                  protected String doInBackground(Void... voids) {
                     try {
                        // Only the host of the configured server value is kept. The scheme becomes
                        // https, and any port, path or query is dropped before /mobil is appended.
                        String url = "https://" + new URL(login.getServer()).getHost() + "/mobil";
                        SOAPConnectorBase connector = connectorBuilder.build(url);

                        LoadUserIdTask loadUserIdTask = new LoadUserIdTask(context, connector.soapServerConfig, login);
                        // The result of sync is taken as the ID; null means nothing was found.
                        return loadUserIdTask.sync(connector);
                     } catch (MalformedURLException ignored) {
                        return null;
                     }
                  }

                  @Override
                  protected void onPostExecute(String monteurId) {
                     // Dismissed first on both outcomes.
                     progressDialog.dismiss();
                     // null covers both a malformed server value and a response without the
                     // attribute.
                     if (monteurId == null) {
                        Toast.makeText(context, login.getEmail() + " an " + login.getServer() + " nicht gefunden", Toast.LENGTH_SHORT).show();
                     } else {
                        // Runs on the main thread, so the callback also runs there.
                        buildLoginPropertyData(login, monteurId, callback);
                     }
                  }
               }.execute();
            })
            .show();
   }

   /**
    * Packs the login into java.util.Properties text: url holds the server value, id holds the
    * e-mail value and monteur holds the found ID. All three must be non-null, since Properties, as
    * a Hashtable, rejects null values.
    */
   final void buildLoginPropertyData(Login login,
                                     String monteurId,
                                     Callback callback) {
      Properties properties = new Properties();
      properties.put(URL, login.getServer());
      properties.put(DEVICE_ID, login.getEmail());
      properties.put(USER_ID, monteurId);

      StringWriter writer = new StringWriter();
      try {
         // store writes a comment line for the empty comment and a timestamp comment line. It then
         // writes one escaped key=value line per entry, in no fixed order.
         properties.store(writer, "");
      } catch (IOException ignored) {
      }

      // Writing to a StringWriter does not raise IOException, so the text handed on is complete.
      callback.onLoginSelected(writer.toString());
   }

   ///////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Value
   //

   private static class Value {
      /**
       * value is what the code uses (server address or e-mail value); display is only shown in the
       * dialog.
       */
      final String value;
      final String display;

      public Value(String value,
                   String display) {
         this.value = value;
         this.display = display;
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Nested: Login
   //

   class Login implements CharSequence {

      /**
       * Fixed at construction as email display, "@" and server display; for example, displays
       * "user" and "dev" give "user@dev".
       */
      private final String displayName;
      private final Value server;
      private final Value email;

      /**
       * Both arguments must be non-null because their display fields are read here.
       */
      public Login(Value server, Value email) {
         this.server = server;
         this.email = email;
         displayName = email.display + "@" + server.display;
      }

      /**
       * Returns the raw value, not the display text.
       */
      public String getServer() {
         return server.value;
      }

      public String getEmail() {
         return email.value;
      }

      /**
       * Every CharSequence method reads displayName, so the dialog shows exactly that text.
       */
      @Override
      public int length() {
         return displayName.length();
      }

      @Override
      public char charAt(int i) {
         return displayName.charAt(i);
      }

      @Override
      public CharSequence subSequence(int i, int i1) {
         return displayName.subSequence(i, i1);
      }

      @Override
      public String toString() {
         return displayName;
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Nested: LoadUserIdTask
   //

   class LoadUserIdTask extends SingleSyncTask<String> {
      /**
       * Supplies the e-mail value sent as deviceId.
       */
      private final Login login;

      protected LoadUserIdTask(Context context,
                               SoapServerConfig soapServerConfig, Login login) {
         super(context, null, soapServerConfig);
         this.login = login;
      }

      @Override
      public SoapObject buildRequest() {
         // Combines the outer requestBuilder and soapAction with a fixed namespace string; the
         // login's e-mail value goes in as the device ID.
         return requestBuilder.buildRequest("http://namespace.example", getAction(), login.getEmail());
      }

      @Override
      protected String getAction() {
         return soapAction;
      }

      @Override
      public String onResponse(SoapObject response) throws ResponseHandlingFailedException {
         // Returns null when no object in the tree holds the attribute.
         return findMonteurIdRecursive(response);
      }

      /**
       * Searches depth-first: an object's own attribute wins over any nested one, and children are
       * tried in index order, so the first match ends the search. Example: if the root lacks it
       * and children 0 and 2 both have it, child 0's value is returned.
       */
      private String findMonteurIdRecursive(SoapObject object) {
         if (object.hasProperty(soapMonteurIdAttribute))
            return object.getPropertySafelyAsString(soapMonteurIdAttribute);

         for (int i = 0; i < object.getPropertyCount(); i++) {
            // Only SoapObject children are searched; primitive properties are skipped.
            Object property = object.getProperty(i);
            if (property instanceof SoapObject) {
               String result = findMonteurIdRecursive((SoapObject) property);
               if (result != null)
                  return result;
            }
         }

         return null;
      }
   }
}
