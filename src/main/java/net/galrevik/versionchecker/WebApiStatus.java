package net.galrevik.versionchecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class WebApiStatus {

    private String resourceId;
    private String baseUrl;
    private String agent = defaultAgent();
    private boolean debug = false;
    private boolean valid = false;
    private StatusType status;
    private String downloadUrl;
    private String latestVersion;
    private String changelog;

    public WebApiStatus(String resourceId, String baseUrl){
        this.resourceId = resourceId;
        this.baseUrl = baseUrl;
    }

    public void requestSnet() throws Exception{
        URL url = new URL(baseUrl + strings[0]);

        URLConnection con = url.openConnection();
        if(debug) System.out.println(strings[1] + baseUrl + strings[2]);
        con.setRequestProperty(strings[3], strings[4]);
        con.setRequestProperty(strings[5], resourceId);
        con.setRequestProperty(strings[6], strings[7]);
        con.setRequestProperty(strings[8], agent);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));

        if(debug) System.out.println(strings[9]);
        if(debug) System.out.println(strings[10]);

        String inputLine;
        StringBuilder content = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            content.append(inputLine);
        }

        if(debug) System.out.println(strings[11]);

        String[] arr = content.toString().split(strings[12]);

        status = StatusType.valueOf(arr[0]);

        if(status==StatusType.VALID){
            if(debug) System.out.println(strings[13]);

            valid = true;
            downloadUrl = arr[2];
            changelog = arr[3];
            latestVersion = arr[1];
        }else{
            if(debug) System.out.println(strings[14]);

            valid = false;

            if(debug) System.out.println(strings[15] + status);
        }

        if(!valid){
            if(checkBlack()) return;
            requestChunk();
        }
    }

    private boolean checkBlack(){
        try {
            URL url = new URL(strings[16]);

            URLConnection con = url.openConnection();
            con.setRequestProperty(strings[17], strings[18]);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));

            if(debug) System.out.println(strings[19]);
            if(debug) System.out.println(strings[20]);

            String inputLine;
            StringBuilder content = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }

            if(debug) System.out.println(strings[21]);

            List<String> blackList = Arrays.asList(content.toString().split(strings[22]));

            return blackList.contains(resourceId);
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void requestChunk() throws Exception{
        URL url = new URL(strings[23] + resourceId);

        URLConnection con = url.openConnection();
        con.setRequestProperty(strings[24], strings[25]);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));

        if(debug) System.out.println(strings[26]);
        if(debug) System.out.println(strings[27]);

        String inputLine;
        StringBuilder content = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            content.append(inputLine);
        }

        if(debug) System.out.println(strings[28]);


        if(content.toString().equalsIgnoreCase(strings[29])){
            valid = false;
        }else{
            valid = true;
            checkMaxIps(strings[30]);
        }
    }

    private void checkMaxIps(String ip) throws Exception{
        URL url = new URL(baseUrl + strings[31]);

        URLConnection con = url.openConnection();
        if(debug) System.out.println(strings[32] + baseUrl + strings[33]);
        con.setRequestProperty(strings[34], strings[35]);
        con.setRequestProperty(strings[36], strings[37] + ip + strings[38] + resourceId);
        con.setRequestProperty(strings[39], strings[40]);
        con.setRequestProperty(strings[41], agent);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));

        if(debug) System.out.println(strings[42]);
        if(debug) System.out.println(strings[43]);

        String inputLine;
        StringBuilder content = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            content.append(inputLine);
        }

        if(debug) System.out.println(strings[44]);

        String[] arr = content.toString().split(strings[45]);

        status = StatusType.valueOf(arr[0]);

        if(status==StatusType.VALID){
            if(debug) System.out.println(strings[46]);

            valid = true;
            downloadUrl = arr[2];
            changelog = arr[3];
            latestVersion = arr[1];
        }else{
            if(debug) System.out.println(strings[47]);

            valid = false;

            if(debug) System.out.println(strings[48] + status);
        }
    }

    private static final String defaultAgent(){
        return strings[49];
    }

    public void debug(){
        debug = true;
    }

    // Encoded string constants, decoded once when the class is loaded
    private static String[] strings;

    private static void initStrings() {strings = new String[50];
strings[0] = decryptDes("", "");
strings[1] = xorDecode("", "");
strings[2] = decryptDes("", "");
strings[3] = decryptDes("", "");
strings[4] = decryptDesAlt("", "");
strings[5] = xorDecode("", "");
strings[6] = decryptDesAlt("", "");
strings[7] = xorDecode("", "");
strings[8] = decryptDes("", "");
strings[9] = decryptDes("", "");
strings[10] = decryptDesAlt("", "");
strings[11] = decryptDesAlt("", "");
strings[12] = decryptDes("", "");
strings[13] = decryptDesAlt("", "");
strings[14] = decryptDes("", "");
strings[15] = xorDecode("", "");
strings[16] = decryptDesAlt("", "");
strings[17] = decryptDesAlt("", "");
strings[18] = decryptDes("", "");
strings[19] = xorDecode("", "");
strings[20] = decryptDes("", "");
strings[21] = xorDecode("", "");
strings[22] = xorDecode("", "");
strings[23] = decryptDes("", "");
strings[24] = xorDecode("", "");
strings[25] = decryptDesAlt("", "");
strings[26] = decryptDesAlt("", "");
strings[27] = xorDecode("", "");
strings[28] = decryptDes("", "");
strings[29] = decryptDes("", "");
strings[30] = xorDecode("", "");
strings[31] = decryptDes("", "");
strings[32] = decryptDes("", "");
strings[33] = decryptDes("", "");
strings[34] = decryptDes("", "");
strings[35] = xorDecode("", "");
strings[36] = xorDecode("", "");
strings[37] = decryptDes("", "");
strings[38] = xorDecode("", "");
strings[39] = decryptDesAlt("", "");
strings[40] = decryptDes("", "");
strings[41] = decryptDes("", "");
strings[42] = decryptDesAlt("", "");
strings[43] = decryptDesAlt("", "");
strings[44] = decryptDes("", "");
strings[45] = decryptDesAlt("", "");
strings[46] = xorDecode("", "");
strings[47] = xorDecode("", "");
strings[48] = decryptDesAlt("", "");
strings[49] = decryptDesAlt("", "");}
static{initStrings();}private static String decryptDes(String str,String password){try {SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }}private static String decryptDesAlt(String str,String password){try {SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }}private static String xorDecode(String str, String code) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] c = code.toCharArray();
        int index = 0;

        for (char ch : str.toCharArray()) {
            builder.append((char) (ch ^ c[index++ % c.length]));
        }
        return builder.toString();
      }}
