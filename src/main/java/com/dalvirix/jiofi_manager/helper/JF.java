/*
 * Manages a portable Wi-Fi router from the app: it detects which of three supported models
 * answers, logs in with stored admin credentials, reads and changes the Wi-Fi name and key, and
 * lists, blocks and unblocks client MAC addresses. Connect probes the models once per instance and
 * caches the result in DeviceModel, and each device operation goes through Login first, which runs
 * Connect and then hands the shared UrlConnection to the matching model class. One model is driven
 * directly here by posting forms and parsing XML replies with Jsoup; the other two go through
 * JioFi4 and JioFi2, whose connection object is copied back into UC after each call. The static
 * methods build dialogs that run these blocking network calls on worker threads and report back on
 * the UI thread, while login and detection problems arrive through the listener interfaces.
 */
package com.dalvirix.jiofi_manager.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.Devices.JioFi2;
import com.dalvirix.jiofi_manager.Devices.JioFi3;
import com.dalvirix.jiofi_manager.Devices.JioFi4;
import com.dalvirix.jiofi_manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class JF
{
    /**
     * Used to read the stored credentials and handed to the model classes' block-list calls; the
     * static dialogs pass their Activity here.
     */
    Context context;


    public boolean IS_JIOFI_CONNECTED = false;


    /*   Login Form */
    String Cookies = "";

    /*   Change SSID @ Password Form */
    private final String URL_HOME = "http://jiofi.local.html/";
    /**
     * These endpoints are used only in the branches that drive the model detected by
     * JioFi3.Connect directly; the other two models use their own classes.
     */
    private final String URL_CHANGEPASS_M2S = "http://jiofi.local.html/wxml/setting_wifi.xml";
    private final String URL_GET_WIFI = "http://jiofi.local.html/mark_set_wifi.w.xml";
    /**
     * Filled by GetCurrentSSID_Password and read back by Change_SSID_Password for verification and
     * by the dialogs to prefill the form; a failed read leaves the earlier values in place.
     */
    public String SSID = "", KEY = "";

    /**
     * Read, write and apply endpoints for the MAC block table; the write and the apply request
     * each need a fresh verification token, see BlockDevice.
     */
    private final String URI_M2S_GET_BLOCKED_DEVICES = "http://jiofi.local.html/mark_network.w.xml";
    private final String URI_M2S_BLOCKDEVICE = "http://jiofi.local.html/wxml/set_mac.xml";
    private final String URI_M2S_BLOCKDEVICE_APPLY = "http://jiofi.local.html/wxml/set_mac_apply.xml";

    /**
     * Shared HTTP connection: every model class is built around this object and the one it exposes
     * afterwards is stored back here, so the verification token and any other state it holds carry
     * into the next request.
     */
    public UrlConnection UC;
    /**
     * Empty until Connect identifies a model; it is only ever assigned in Connect and never
     * cleared, so later Connect calls skip probing.
     */
    String DeviceModel = "";
    /**
     * Receives login and detection failures; with the second constructor it is an adapter that
     * forwards to MBLX.
     */
    Main_Backlistner MBL;


    /*   Main Listener */
    public interface Main_Backlistner
    {
        /**
         * Raised by Login when the detected model matches none of its branches; the listener is
         * also handed to each model class's Login.
         */
        void CallEnd_InvalidUsernamePassword();
        /**
         * Raised by Connect when a probe throws, and by GetBlockedDevices when DeviceModel matches
         * no branch.
         */
        void CallEnd_NoJioFiDeviceFound();
    }

    Main_Backlistner_WithJF MBLX;

    /*   Main Listener */
    public interface Main_Backlistner_WithJF
    {
        /**
         * Same event but carrying the JF that failed, so a handler can log the user in again and
         * retry on that same instance.
         */
        void CallEnd_InvalidUsernamePassword(JF jf);
    }

    public interface Login_Backlistner
    {
        /**
         * Called on the UI thread by NoUsername_PasswordFound once a login with the newly entered
         * credentials succeeds.
         */
        void CallEnd_LoginSuccess();
    }


    /**
     * The caller's listener handles both failure events directly.
     */
    public JF(Context context,Main_Backlistner MBL)
    {
         this.context = context;
         this.MBL = MBL;
        UC = new UrlConnection();
    }


    /**
     * Self reference captured by the adapter below, because inside the anonymous class this refers
     * to the adapter rather than the JF.
     */
    JF jf;
    /**
     * Wraps a JF-aware listener: invalid-credential events are forwarded together with this
     * instance, while the device-not-found event is dropped.
     */
    public JF(Context context,Main_Backlistner_WithJF MBL)
    {
        this.context = context;
        this.jf = this;
        MBLX = MBL;
        this.MBL = new Main_Backlistner() {
            @Override
            public void CallEnd_InvalidUsernamePassword() {
                MBLX.CallEnd_InvalidUsernamePassword(jf);
            }

            @Override
            public void CallEnd_NoJioFiDeviceFound() {

            }
        };
        UC = new UrlConnection();
    }


    /********************************
     *   INITAIL SETTING STARTS HERE
     *********************************/

    public Boolean Login()
    {
        // Stays false when Connect fails or any step throws; exceptions are printed and swallowed,
        // so callers only ever see false.
        Boolean result = false;
        try {
            // After the first successful detection Connect returns immediately, so repeated Login
            // calls only repeat the credential exchange.
            if (!Connect())
                return false;
             // Credentials are read on every call, so values saved by NoUsername_PasswordFound
             // under these keys take effect on the next Login; both default to empty strings.
             String Username = basics.GETSP(context, "login_username", "");
             String Password = basics.GETSP(context, "login_password", "");
             if (DeviceModel.equals("M2S"))
             {
                 // Each branch lends UC to the model class and copies its connection back, so the
                 // next request continues with the same connection state.
                 JioFi3 JF3 = new JioFi3(UC);
                 result = JF3.Login(Username,Password,MBL);
                 UC = JF3.UC;

             }
             else if (DeviceModel.equals("JMR1140"))
             {
                 JioFi4 JF4 = new JioFi4(UC);
                 result = JF4.Login(Username,Password,MBL);
                 UC = JF4.UC;
             }
             else if (DeviceModel.equals("JMR540"))
             {
                 JioFi2 JF2 = new JioFi2(UC);
                 result = JF2.Login(Username,Password,MBL);
                 UC = JF2.UC;
             }
             else
                 MBL.CallEnd_InvalidUsernamePassword();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    public String GetCurrentSSID_Password()
    {
        // Null when login fails; otherwise the SSID and key joined by a fixed separator. The same
        // values are left in the SSID and KEY fields, which the dialogs read instead of splitting
        // the string.
        String s = null;
        if (Login())
        {
            if (DeviceModel.equals("M2S"))
            {
                // Posting with null parameters fetches the Wi-Fi settings XML; the first ssid and
                // key elements are taken, and a reply without them is printed and leaves the
                // previous field values.
                String RES_WIFI = UC.PostData(URL_GET_WIFI,null);
                System.out.println("RES_WIFI received");
                Document doc = Jsoup.parse(RES_WIFI,"", Parser.xmlParser());
                try
                {
                    SSID = doc.select("ssid").get(0).text();
                    KEY  = doc.select("key").get(0).text();
                }
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
            }
            else if (DeviceModel.equals("JMR1140"))
            {
                JioFi4 JF4 = new JioFi4(UC);
                // JioFi4 returns the connection to keep and exposes the read values as its ssid
                // and wpa_security_key fields.
                UC = JF4.GetCurrent_SSIDandPassword();
                try
                {
                    SSID = JF4.ssid;
                    KEY = JF4.wpa_security_key;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if (DeviceModel.equals("JMR540"))
            {
                JioFi2 JF2 = new JioFi2(UC);
                UC = JF2.GetCurrent_SSIDandPassword();
                try
                {
                    SSID = JF2.ssid;
                    KEY = JF2.wpa_security_key;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // Built even when the reads above failed, in which case it carries the older field
            // values.
            s = SSID + "<?*#<<<sperator>>>#*?>" + KEY;
        }
        return s;
    }

    public Boolean Change_SSID_Password(String SSID,String Password)
    {
        // Null means login failed; otherwise the result comes from the verification read at the
        // end, except that the JioFi4 branch returns true early when that class reports the
        // change.
        Boolean result = null;
        if (Login())
        {
            if (DeviceModel.equals("M2S"))
            {
                // The home page is fetched first so its csrf_token1 value can be set on the
                // connection before the settings post.
                String RES = UC.PostData(URL_HOME, null);
                Document doc = Jsoup.parse(RES, "", Parser.xmlParser());
                UC.RequestVerificationToken = doc.getElementById("csrf_token1").val();
                HashMap<String, String> params = new HashMap<String, String>();
                    // Radio settings are posted as fixed values together with the new SSID; only
                    // the SSID and the encryption fields depend on the arguments.
                    params.put("ch", "0");
                params.put("wpa", "2");
                params.put("bgn", "11");
                params.put("wmm", "1");
                params.put("power", "100");
                params.put("brd", "1");
                params.put("sw", "1");
                params.put("ssid", SSID);

                // A null password selects enc_type 0, and the concatenation below turns null into
                // the text null, which ChangeSSID_PasswordX treats the same as an empty key.
                if (Password != null) {
                    params.put("enc_type", "3");
                    params.put("key", Password);
                } else {
                    params.put("enc_type", "0");
                    params.put("key", "" + Password);
                }
                UC.PostData(URL_CHANGEPASS_M2S, params);
            }
            else if (DeviceModel.equals("JMR1140"))
            {
                JioFi4 JF4 = new JioFi4(UC);
                JF4.Change_SSIDPASSWORD(SSID,Password);
                // When JioFi4 does not report the change, control falls through to the
                // verification read below.
                if (JF4.is_changed)
                    return true;
            }
            else if (DeviceModel.equals("JMR540"))
            {
                JioFi2 JF2 = new JioFi2(UC);
                UC = JF2.Change_SSIDPASSWORD(SSID,Password);
            }
            else return false;

            // Reads the settings back from the router, which runs Login again, so true means the
            // router now reports the requested SSID; a null password skips the key comparison.
            GetCurrentSSID_Password();
            System.out.println(" D " + this.SSID + " = " + SSID + " " );
            // The parameter SSID shadows the field, so this.SSID is the value just read back and
            // SSID is the requested one.
            if (this.SSID.equals(SSID) && (Password == null || Password.equals(KEY)))
                result = true;
            else
                result = false;
        }
        return result;
    }

    public ArrayList<ArrayList<String>> GetBlockedDevices()
    {
        // Stays null when login fails or no branch matches the model, which BlockDevice and
        // UnBlockDevice treat as an unreadable list; an empty list means nothing is blocked.
        ArrayList<ArrayList<String>> result = null;
        ArrayList<ArrayList<String>> BlockedDevices = new ArrayList<ArrayList<String>>();
        System.out.println("GetBlockedDevices() Called");
        if (Login())
        {
            System.out.println("Device = " + DeviceModel);
            if (DeviceModel.equals("M2S"))
            {
                String RES = UC.PostData(URI_M2S_GET_BLOCKED_DEVICES, null);
                System.out.println("Blocked Devices Res = " + RES);
                // Each record becomes [mac, comment, enabled]; records with an empty MAC or
                // enabled other than 1 are skipped, so disabled slots never appear in the list.
                Elements ListsBlocked = Jsoup.parse(RES, "", Parser.xmlParser()).select("record");
                for (Element element : ListsBlocked) {
                    ArrayList<String> User = new ArrayList<String>();
                    if (!element.select("mac").text().equals("") && element.select("enabled").text().equals("1")) {
                        User.add(element.select("mac").text());
                        User.add(element.select("comment").text());
                        User.add(element.select("enabled").text());
                        BlockedDevices.add(User);
                    }
                }
            }
            else if (DeviceModel.equals("JMR1140"))
            {
                JioFi4 JF4 = new JioFi4(UC);
                // JioFi4 and JioFi2 build the list themselves from the shared connection, and UC
                // is copied back afterwards.
                BlockedDevices = JF4.Get_BlockedDevices(context);
                UC = JF4.UC;
            }
            else if (DeviceModel.equals("JMR540"))
            {
                JioFi2 JF2 = new JioFi2(UC);
                BlockedDevices = JF2.Get_BlockedDevices(context);
                UC = JF2.UC;
            }
            else
            {
                // Reached only if DeviceModel holds a value that none of the branches above
                // handle.
                MBL.CallEnd_NoJioFiDeviceFound();
                return result;
            }
            result = BlockedDevices;
        }
        else
        {
            System.out.println("Not Login in");
        }
        return result;
    }

    public Boolean BlockDevice(String MAC_Address,String MacDesc)
    {
        // Fetching the list also runs Login and detection, so DeviceModel is set by the time the
        // branches below are checked.
        ArrayList<ArrayList<String>> Blocked_Device = GetBlockedDevices();
        Boolean result = null;
        // A null list makes this return null without sending anything to the router.
        if (Blocked_Device == null)
        {
            result = null;
        }
        else
        {
            HashMap<String, String> params = new HashMap<String,String>();
            System.out.println("BlockDevice : ");
            if (DeviceModel.equals("M2S"))
            {
                System.out.println("IF(M2S) : " );
                    // The router takes the whole table in one form, so the new entry is merged
                    // into the current list and the full table is posted.
                    params.put("mode", "1");
                if (Blocked_Device.size()==0)
                {
                    System.out.println("IF(Size=0) : ");
                    ArrayList<String> User = new ArrayList<>();
                    User.add(MAC_Address);
                    User.add(MacDesc);
                    User.add("1");
                    Blocked_Device.add(User);
                }
                else
                {
                    System.out.println("Else(Size=0) : ");
                    Boolean is_already_found = false;
                    int i = 0,foundOn = 0;
                    // Matching is exact string equality, so the same address in another case or
                    // with another separator counts as new. If it occurs more than once, foundOn
                    // ends on the last match, and that row is replaced in place with the new
                    // description and enabled flag.
                    for (ArrayList<String> list : Blocked_Device)
                    {
                        if (list.get(0).equals(MAC_Address))
                        {
                            is_already_found = true;
                            foundOn = i;
                        }
                        i++;
                    }
                    if (!is_already_found)
                    {
                        System.out.println("IF(!is_already_found) : ");
                        ArrayList<String> User = new ArrayList<>();
                        User.add(0, MAC_Address);
                        User.add(1, MacDesc);
                        User.add(2, "1");
                        Blocked_Device.add(User);
                    }
                    else
                    {
                        System.out.println("IF(!is_already_found) : ");
                        ArrayList<String> User = new ArrayList<>();
                        User.add(0, MAC_Address);
                        User.add(1, MacDesc);
                        User.add(2, "1");

                        Blocked_Device.remove(foundOn);
                        Blocked_Device.add(foundOn,User);
                    }
                }

                // Duplicates are removed and the table is padded with blank rows up to ten, so the
                // form always carries at least mac0 to mac9 and unused slots are sent empty; a
                // table longer than ten rows is sent in full.
                Blocked_Device = CleanDuplicates(Blocked_Device);
                Blocked_Device = ModifiSize(Blocked_Device,10);
                int i = 0;
                for (ArrayList<String> User : Blocked_Device)
                {
                        params.put("mac"+i, User.get(0));
                        params.put("dsc"+i, User.get(1));
                        params.put("sw"+i, User.get(2));
                        System.out.println("mac"+i+" : " + User.get(0) + " | dsc : " + User.get(1));
                        i++;
                }
                // Token order: csrf_token1 from the home page goes with the table write, and the
                // token element in that write's XML reply goes with the apply request; skipping a
                // step would send the next request with the previous token.
                String RES = UC.PostData(URL_HOME, null);
                Document doc = Jsoup.parse(RES, "", Parser.xmlParser());
                UC.RequestVerificationToken = doc.getElementById("csrf_token1").val();
                RES = UC.PostData(URI_M2S_BLOCKDEVICE,params);
                System.out.println("RES_BLOCK = " + RES);
                doc = Jsoup.parse(RES, "", Parser.xmlParser());
                UC.RequestVerificationToken = doc.select("token").get(0).text();
                RES = UC.PostData(URI_M2S_BLOCKDEVICE_APPLY,params);
                System.out.println("RES_BLOCK_APPLY = " + RES);
                // Success is assumed once the three requests return; the reply bodies are only
                // printed.
                result = true;
            }
            else if (DeviceModel.equals("JMR1140"))
            {
                JioFi4 JF4 = new JioFi4(UC);
                // JioFi4 gets the context instead of the list, while JioFi2 receives the list
                // fetched above as it is.
                JF4.BlockDevice(MAC_Address,MacDesc,context);
                UC = JF4.UC;
                result = true;
            }
            else if (DeviceModel.equals("JMR540"))
            {
                JioFi2 JF2 = new JioFi2(UC);
                JF2.BlockDevice(MAC_Address,MacDesc,Blocked_Device);
                UC = JF2.UC;
                result = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Keeps one row per MAC, choosing its last occurrence, and returns a new list in the original
     * relative order. It walks from the end so the first row it sees for each MAC is the last one,
     * then reverses. Example: rows A(old), B, A(new) give Temp = [A(new), B], returned as [B,
     * A(new)]. Null is returned unchanged, and the row lists themselves are reused, not copied.
     */
    private ArrayList<ArrayList<String>> CleanDuplicates(ArrayList<ArrayList<String>> blocked_device)
    {
        if (blocked_device==null)
            return blocked_device;
        ArrayList<ArrayList<String>> Temp = new ArrayList<>();
        int i;
        for (i=blocked_device.size()-1;i>=0;i--)
        {
            ArrayList<String> Device = blocked_device.get(i);
            Boolean is_found = false;
            for (ArrayList<String> T : Temp)
                is_found = is_found || Device.get(0).equals(T.get(0));
            if (!is_found)
                Temp.add(Device);
        }


        blocked_device = new ArrayList<>();
        for (i=Temp.size() - 1;i>=0;i--)
        {
            ArrayList<String> Device = Temp.get(i);
                blocked_device.add(Device);
        }
        return blocked_device;

    }

    /**
     * Removes one MAC from the block table by rewriting the whole table; returns null when the
     * current list cannot be read, false for an unmatched model, and otherwise true without
     * checking the router's replies.
     */
    public Boolean UnBlockDevice(String MAC_Address)
    {
        ArrayList<ArrayList<String>> Blocked_Device = GetBlockedDevices();
        Boolean result = null;
        if (Blocked_Device == null)
        {
            result = null;
        }
        else
        {
            HashMap<String, String> params = new HashMap<String,String>();
            if (DeviceModel.equals("M2S"))
            {
                    params.put("mode", "1");

                // Deduplication first leaves at most one row per MAC, so removing the single match
                // takes the address out completely; an absent MAC leaves the table unchanged, but
                // it is still rewritten.
                if (Blocked_Device.size()!=0)
               {
                   Blocked_Device = CleanDuplicates(Blocked_Device);
                   Boolean is_found = false;
                   int i = 0,foundOn = 0;
                   for (ArrayList<String> list : Blocked_Device)
                   {
                       if (list.get(0).equals(MAC_Address))
                       {
                           is_found = true;
                           foundOn = i;
                       }
                       i++;
                   }
                   if (is_found)
                       Blocked_Device.remove(foundOn);

               }

                // Padding to ten rows sends the removed entry's former slot as blank; with an
                // empty list all ten slots are sent blank.
                Blocked_Device = ModifiSize(Blocked_Device,10);
                int i = 0;
                for (ArrayList<String> User : Blocked_Device)
                {
                    params.put("mac"+i, User.get(0));
                    params.put("dsc"+i, User.get(1));
                    params.put("sw"+i, User.get(2));
                    System.out.println("mac"+i+" : " + User.get(0) + " | dsc : " + User.get(1));
                    i++;
                }
                // Same three-request token sequence as in BlockDevice.
                String RES = UC.PostData(URL_HOME, null);
                Document doc = Jsoup.parse(RES, "", Parser.xmlParser());
                UC.RequestVerificationToken = doc.getElementById("csrf_token1").val();
                RES = UC.PostData(URI_M2S_BLOCKDEVICE,params);
                System.out.println("RES_BLOCK = " + RES);
                doc = Jsoup.parse(RES, "", Parser.xmlParser());
                UC.RequestVerificationToken = doc.select("token").get(0).text();
                RES = UC.PostData(URI_M2S_BLOCKDEVICE_APPLY,params);
                System.out.println("RES_BLOCK_APPLY = " + RES);
                result = true;
            }
            else if (DeviceModel.equals("JMR1140"))
            {
                JioFi4 JF4 = new JioFi4(UC);
                JF4.UnBlockDevice(MAC_Address);
                UC = JF4.UC;
                result = true;
            }
            else if (DeviceModel.equals("JMR540"))
            {
                JioFi2 JF2 = new JioFi2(UC);
                // JioFi2 receives the list as fetched, without the deduplication done in the
                // branch above.
                JF2.UnBlockDevice(MAC_Address, Blocked_Device);
                UC = JF2.UC;
                result = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Pads the list in place up to Size rows with blank three-field rows and returns the same
     * list; it never shortens it. Example: 3 rows and Size 10 give More = 7 appended rows. Every
     * padding row is the same list object; the callers here only read them.
     */
    private ArrayList<ArrayList<String>> ModifiSize(ArrayList<ArrayList<String>> blocked_device,int Size)
    {
        ArrayList<String> User = new ArrayList<>();
        User.add(0,"");
        User.add(1,"");
        User.add(2,"");
        if (blocked_device.size()<Size) {
            int More = Size - blocked_device.size();
            System.out.println("Total Required Size  = " + Size + " | Found : " + blocked_device.size() + " | " + More);
            for (int i = 1; i <= More; i++) {
                System.out.println("" + i);
                blocked_device.add(User);
            }
        }

        return blocked_device;
    }

    /******************************
     *   INITAIL SETTING ENDS HERE
     *********************************/


    private Boolean Connect()
    {
        // A model code longer than one character means detection already succeeded, so probing
        // runs only until the first success on this instance.
        if (DeviceModel.length()>1)
            return true;
        Boolean result = false;
        try
            {
                // Models are probed in the fixed order JioFi2, JioFi3, JioFi4 and the first that
                // answers wins. If none answers, the result is false with no callback, while a
                // probe that throws stops the remaining probes and fires the device-not-found
                // callback.
                if (JioFi2.Connect())
                {
                    DeviceModel = "JMR540";
                    result = true;
                }
                else
                {
                    if (JioFi3.Connect())
                    {
                        DeviceModel = "M2S";
                        result = true;
                    }
                    else
                        if (JioFi4.Connect())
                        {
                            DeviceModel = "JMR1140";
                            result = true;
                        }
                }
    } catch (Exception ex)
    {
        ex.printStackTrace();
        MBL.CallEnd_NoJioFiDeviceFound();
    }
        return result;
    }


    /****************************
     *   NO VALID USER FOUND
     **************************/
    public static void NoUsername_PasswordFound(final Activity activity, ProgressDialog PD, Login_Backlistner LBL)
    {
        // Shows a login dialog whose buttons get their listeners in onShow rather than through the
        // builder, because builder listeners dismiss the dialog on click and this one must stay
        // open after a validation error or a rejected login.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The ssid_password layout is reused here, with ET_1 as the username field and ET_2 as the
        // password field.
        final View dialogView = inflater.inflate(R.layout.ssid_password, null);
        dialogBuilder.setView(dialogView);
        final EditText ET_Username = dialogView.findViewById(R.id.ET_1);
        final EditText ET_Password = dialogView.findViewById(R.id.ET_2);
        dialogBuilder.setPositiveButton("LOGIN", null);
        dialogBuilder.setNegativeButton("CANCLE", null);
        // The builder buttons get null listeners; getButton returns the real buttons only once the
        // dialog is shown, which is why they are wired in onShow.
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Admin Panel Login");
        PD.setCancelable(false);
        PD.setMessage("Logging in you..");
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The username must be non-empty after trimming; the password may be
                        // empty.
                        final String S_Username = ET_Username.getText().toString().trim();
                        if (S_Username == null || S_Username.length() == 0) {
                            ET_Username.setError("Please enter valid Username !");
                            ET_Username.requestFocus();
                            return;
                        }
                        final String S_Password = ET_Password.getText().toString().trim();

                        // Login does network I/O, so it runs on a new thread while the
                        // non-cancelable progress dialog is shown.
                        PD.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Credentials are saved before they are tested, so a rejected pair
                                // still replaces the stored one, and Login below reads exactly
                                // these values.
                                basics.SETSP(activity,"login_username",S_Username);
                                basics.SETSP(activity,"login_password",S_Password);
                                // A throwaway JF with no-op listeners only tests the login;
                                // because Login rereads the stored credentials on every call, the
                                // caller's own JF picks them up on its next operation.
                                JF jf = new JF(activity, new Main_Backlistner() {
                                    @Override
                                    public void CallEnd_InvalidUsernamePassword() {

                                    }

                                    @Override
                                    public void CallEnd_NoJioFiDeviceFound() {

                                    }
                                });
                                if (!jf.Login()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the login dialog stays open, so the user
                                            // can correct the fields and press LOGIN again.
                                            basics.ShowAlert(activity, "Invalid Username or Password ", "Please enter correct userame and password !", true, "OKAY", null);
                                            if (PD != null && PD.isShowing())
                                                PD.dismiss();
                                        }
                                    });
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (PD != null && PD.isShowing())
                                                PD.dismiss();
                                            if (alertDialog!= null)
                                                alertDialog.dismiss();
                                            // LBL is optional; with null only the dialogs are
                                            // closed.
                                            if (LBL!=null)
                                                LBL.CallEnd_LoginSuccess();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });


                Button buttoncancle = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                buttoncancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /*****************************
     *   NO VALID USER FOUND END
     ****************************/





    /**************************

     ADD DEVICE TO BLOCKLIST    */


    public static void Add_Device_To_BlockList(final Activity activity, ProgressDialog PD, final JF jf)
    {
        // Shows a block-device dialog over the same two-field layout, relabelled for a device name
        // and a MAC address, and blocks through the given jf on a worker thread.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.ssid_password, null);
        dialogBuilder.setView(dialogView);
        final EditText ET_Name = dialogView.findViewById(R.id.ET_1);
        final EditText ET_Mac = dialogView.findViewById(R.id.ET_2);
        TextView TV_0 = dialogView.findViewById(R.id.TV_0);
        TextView TV_1 = dialogView.findViewById(R.id.TV_1);
        TextView TV_2 = dialogView.findViewById(R.id.TV_2);
        // Capital-letter input is only a keyboard hint; lowercase text typed or pasted in is
        // passed on unchanged.
        ET_Mac.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        ET_Mac.setSingleLine();
        ((TextInputLayout)dialogView.findViewById(R.id.TIL_ET_1)).setHint("Device Name");
        ((TextInputLayout)dialogView.findViewById(R.id.TIL_ET_2)).setHint("Device Mac Address");
        TV_2.setVisibility(View.VISIBLE);
        TV_2.setText(basics.ConvertHtml("<strong>Mac Address Example : </strong>  70-1C-E2-A1-C5-3B "));
        dialogBuilder.setPositiveButton("BLOCK", null);
        dialogBuilder.setNegativeButton("CANCLE", null);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Block Device");
        PD.setCancelable(false);
        PD.setMessage("Blocking Device..");
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String S_Name = ET_Name.getText().toString().trim();
                        final String S_Mac = ET_Mac.getText().toString().trim();
                        if (S_Name == null || S_Name.length() == 0) {
                            ET_Name.setError("Please enter valid Device Name !");
                            ET_Name.requestFocus();
                            return;
                        }
                        // The MAC must pass validate_mac: six two-digit hex groups separated by
                        // colons or hyphens.
                        if (S_Mac == null || S_Mac.length() == 0 || !validate_mac(S_Mac)) {
                            ET_Mac.setError("Please enter valid MAC Address !");
                            ET_Mac.requestFocus();
                            return;
                        }
                        PD.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Colons become hyphens before blocking, so AA:BB:CC:DD:EE:FF is
                                // sent as AA-BB-CC-DD-EE-FF and matches rows already stored in
                                // hyphen form.
                                Boolean isBlocked = jf.BlockDevice(S_Mac.replace(":","-"), S_Name);
                                // A null result (list unreadable) or false shows no message. UI
                                // posts run in order, so on success the alert appears before the
                                // post below closes both dialogs, which happens in every case.
                                if (isBlocked != null && isBlocked) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            basics.ShowAlert(activity, " Device Blocked !", S_Name + " (" + S_Mac + ") no more able to connect to your JioFi router untill you unblock it again !", false, "OKAY", null);
                                            if (PD != null && PD.isShowing())
                                                PD.dismiss();
                                        }
                                    });
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (PD != null && PD.isShowing())
                                            PD.dismiss();
                                        if (alertDialog!= null)
                                            alertDialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                });


                Button buttoncancle = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                buttoncancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }


    /**
     * Accepts exactly six two-digit hex groups, with a colon or hyphen after each of the first
     * five; separators may be mixed, so AA:BB-CC:DD-EE:FF passes. The pattern is anchored at both
     * ends, so find() acts as a full match.
     */
    public static boolean validate_mac(String mac)
    {
        Pattern p = Pattern.compile("^([a-fA-F0-9]{2}[:-]){5}[a-fA-F0-9]{2}$");
        Matcher m = p.matcher(mac);
        return m.find();
    }

    /*********************
     *      END
     **************************/






    /**************************************

     CHNAGE WIFI SSID & PASSWORD

     **********************************/


    public static void ChangeSSID_Password(final Activity activity, ProgressDialog PD)
    {
        // When Login rejects the stored credentials, the login dialog is shown, and after a
        // successful login the same jf reloads the current settings and opens the change form;
        // this adapter ignores the device-not-found event.
        final JF jf = new JF(activity, new Main_Backlistner_WithJF() {
            @Override
            public void CallEnd_InvalidUsernamePassword(JF jf) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoUsername_PasswordFound(activity, PD, new Login_Backlistner() {
                            @Override
                            public void CallEnd_LoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PD.setMessage("Loading Please wait");
                                        PD.show();
                                    }
                                });
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This retry runs on the jf whose model was already
                                        // detected before the credentials were rejected, so only
                                        // the credential exchange repeats.
                                        String SP = jf.GetCurrentSSID_Password();
                                        if (SP != null)
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ChangeSSID_PasswordX(activity, PD,jf.SSID,jf.KEY);
                                                }
                                            });
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (PD != null && PD.isShowing())
                                                    PD.dismiss();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
                    }
                });
            }
        });
        PD.setMessage("Loading Please Wait..");
        PD.show();

        // Loads the current SSID and key off the UI thread; a null result (login failed) opens no
        // form.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String SP = jf.GetCurrentSSID_Password();
                // The form gets jf.SSID and jf.KEY, filled as a side effect of
                // GetCurrentSSID_Password; UI posts run in order, so the form opens before the
                // progress dialog is dismissed.
                if (SP != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChangeSSID_PasswordX(activity, PD,jf.SSID,jf.KEY);
                        }
                    });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PD != null && PD.isShowing())
                            PD.dismiss();
                    }
                });
            }
        }).start();
    }
    /**
     * Shows the change form prefilled with the current values; the no-password checkbox disables
     * the key field and makes the change request send a null password, which Change_SSID_Password
     * posts as an open network.
     */
    public static void ChangeSSID_PasswordX(final Activity activity, ProgressDialog PD,final String OldSSID,final String OldPassword)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.changewifisettings, null);
        dialogBuilder.setView(dialogView);
        final EditText ET_SSID = dialogView.findViewById(R.id.ET_1);
        final EditText ET_Password = dialogView.findViewById(R.id.ET_2);
        TextView TV_0 = dialogView.findViewById(R.id.TV_0);
        TextView TV_1 = dialogView.findViewById(R.id.TV_1);
        final TextView TV_2 = dialogView.findViewById(R.id.TV_2);
        final AppCompatCheckBox CB_1 = dialogView.findViewById(R.id.CB_NoPassword);
        ET_SSID.setText(OldSSID);
        // The old key counts as absent when it is null, empty or the text null, which is what
        // Change_SSID_Password posts for an open network; the box then starts checked and the
        // field disabled and empty.
        final Boolean is_noteditable = (OldPassword==null || OldPassword.equals("null") || OldPassword.equals("") || OldPassword.length()==0);
        ET_Password.setText(is_noteditable ? "" : OldPassword);
        if (is_noteditable)
        {
            CB_1.setChecked(true);
            basics.EditText_Editable(ET_Password,false,"#656565","#868686");
            ET_Password.setText("");
        }
        else
        {
            basics.EditText_Editable(ET_Password,true,"#656565","#868686");
            ET_Password.setText((OldPassword==null || OldPassword.equals("null") || OldPassword.equals("") || OldPassword.length()==0) ? "" : OldPassword);
        }
        // Unchecking restores the old key rather than anything typed earlier, and checking clears
        // the field.
        CB_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                {
                    basics.EditText_Editable(ET_Password,false,"#656565","#868686");
                    ET_Password.setText("");
                }
                else
                {
                    basics.EditText_Editable(ET_Password,true,"#656565","#868686");
                    ET_Password.setText((OldPassword==null || OldPassword.equals("null") || OldPassword.equals("") || OldPassword.length()==0) ? "" : OldPassword);
                }
            }
        });

        dialogBuilder.setPositiveButton("CHANGE", null);
        dialogBuilder.setNegativeButton("CANCLE", null);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle("Chnage WiFi Settings");
        PD.setCancelable(false);
        PD.setMessage("Changing Please Wait..");
        // On bad credentials the login dialog is shown on the UI thread. After a successful login
        // the change is retried with the static S_SSID/S_Password, which were last written by
        // the click handler below, and with the no-password choice.
        final JF jf = new JF(activity, new Main_Backlistner_WithJF() {
            @Override
            public void CallEnd_InvalidUsernamePassword(JF jf)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoUsername_PasswordFound(activity, PD, new Login_Backlistner() {
                            @Override
                            public void CallEnd_LoginSuccess() {
                                // CB_1 is read when the retry runs, so the no-password choice
                                // follows the checkbox as it is at the moment login succeeds.
                                SSID_Password_Btn_Click(activity,PD,alertDialog,S_SSID,(CB_1.isChecked())?null:S_Password,jf);
                            }
                        });
                    }
                });
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The values go into the static fields before validation so the retry path
                        // above can reuse them after the user logs in again.
                        S_SSID = ET_SSID.getText().toString().trim();
                        S_Password    = ET_Password.getText().toString().trim();
                        final Boolean NoPassword = CB_1.isChecked();
                        // The SSID needs at least 5 characters and the password at least 8 unless
                        // no-password is checked; either failure keeps the form open.
                        if (S_SSID == null || S_SSID.length() < 5) {
                            ET_SSID.setError("Please enter valid SSID !");
                            ET_SSID.requestFocus();
                            return;
                        }
                        if ((S_Password == null || S_Password.length() < 8) && NoPassword == false) {
                            ET_Password.setError("Please enter valid Password !");
                            ET_Password.requestFocus();
                            return;
                        }
                        SSID_Password_Btn_Click(activity, PD, alertDialog, S_SSID, (NoPassword)?null:S_Password,jf);
                    }
                });


                Button buttoncancle = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                buttoncancle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Runs the change on a worker thread; a null S_Password requests an open network. Only a true
     * result shows the confirmation, while null (login failed) or false shows nothing, and the
     * progress and form dialogs are closed in every case.
     */
    public static void SSID_Password_Btn_Click(final Activity activity,ProgressDialog PD,AlertDialog alertDialog,final String S_SSID,final String S_Password,final JF jf)
    {
        PD.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                Boolean isChanged = jf.Change_SSID_Password(S_SSID,S_Password);
                if (isChanged != null && isChanged)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            basics.ShowAlert(activity, " JioFi Wifi SSID and Password changed !", "NEW SSID : " + S_SSID + " \nPASSWORD :" + ((S_Password==null) ? "No Password" : S_Password) + " \n\nRestart your JioFi Device for apply changed !", false, "OKAY", null);
                            if (PD != null && PD.isShowing())
                                PD.dismiss();
                        }
                    });
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PD != null && PD.isShowing())
                            PD.dismiss();
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                });
            }
        }).start();
    }



    /**
     * Static, so they are shared by every change form and outlive each dialog; each CHANGE click
     * overwrites them before validation, so a rejected entry is still what a later retry reads.
     */
    public static String S_SSID = "", S_Password = "";


    /*********************
     *      END
     **************************/



}
