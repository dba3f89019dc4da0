package com.jaldanor.inspect.Util;

public class GetSign {
    static SharedPreferencesHelper sharedPreferencesHelper;

    public static String dealsign(String token, String uid) {
        String usign = null;
        // The literal string "null" is passed back unchanged as the sign, with no encoding.
        if (!token.equals("null")) {

            // Pad a token shorter than 8 characters with zeros to 8 to form the key
            String utoken = token.length() >= 8 ? token : token + String.format("%1$0" + (8 - token.length()) + "d",
                    0);

            // Worked example: token "abc" has length 3, so the format is "%1$05d" and the key
            // becomes "abc00000". If encoding throws, the method returns null.
            try {
                usign = Des3.encode(utoken, uid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            usign = token;
        }

        return usign;
    }
}
