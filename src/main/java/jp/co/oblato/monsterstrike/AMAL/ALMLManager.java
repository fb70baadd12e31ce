/*
 * Keeps one shared ALMLClient behind a singleton, connects it using a context set beforehand, and
 * turns its result code into a connected flag and a logged message. The constructor checks an
 * embedded public key by building an RSA key from it before it creates the client. getErrorCode
 * and makeMsAuErrcode both map a client code c to 600000 - c, and parseXmlToMap flattens an XML
 * string into a map from tag name to text.
 */
package jp.co.oblato.monsterstrike.AMAL;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.io.StringReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import jp.co.oblato.monsterstrike.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ALMLManager {

	private ALMLClient client;
	private boolean connected;
	private int resultCode;
	private Context context;
	/**
	 * Created eagerly when the class loads, so getInstance normally returns it without entering
	 * the locked branch.
	 */
	private static ALMLManager instance = new ALMLManager();
	private ALMLManager() {
		//KDDIのマーケットから受け取る公開鍵
		final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzlF/4QNUq0+BO3/SNB1TsD7hDOAY82gYG9stRmbnJm+qrtSnI35MqWneH9akzz7X7yu5GBzB69N0NDoeWuUCrlG6TaVjwADUANKmxzETfxc2F2LSl4Xvf35Qyf1MZAVSzWhEkMANlP/eIzkbUFrlhMO39LMUeN6n4ySl9k/HUQDAqc1nal9+F4aktHr4biXSDGmpaZJLsN8ipsRpd3dpm/aL1OPjqWKfK3wi+YaEipz5GNZARtKO7/4R32dVQ1ii+EFm0xFF4NzVkIsFoJMA8NRRfg2sI4PVc4DE+CU2A4dEkjBxDxL/bOqN+wG2zaWACF/3SNqiLUKonHCKlmmDlwIDAQAB";
		validatePublicKey(publicKey);
		client = new ALMLClient();
		connected = false;
	}

	public static ALMLManager getInstance() {

		if (instance == null) {
			synchronized (ALMLManager.class) {
				if (instance == null) {
					instance =new ALMLManager();
				}
			}
		}
		return instance;
	}

	
	/**
	 * Must be called before connect, because connect passes this context to the client.
	 */
	public void setContext(Context c) {
		context = c;
	};

	public ALMLClient getClient() {
		return client;
	}
	
	public int getErrorCode() {
		// Uses the result of the last connect: -2 gives 600002 and 0 gives 600000, and before any
		// connect resultCode is 0.
		return 600000 - resultCode;
	}

	public void disconnect() {
		if(connected){
			client.a();
			connected = false;
		}
	}
	public boolean connect(){
		if(connected){
			// Drops an existing connection first so the client is opened once, not on top of an
			// open one.
			disconnect();
		}
		// Only code 0 sets connected; every other code leaves it false and is logged with an empty
		// tag.
		resultCode = client.b(this.context);
		String toastMsg;
		switch (resultCode) {
		case -99:
			//　ALMLアプリ異常
			toastMsg = "ALML_APPLICATION_ERROR(" + resultCode + ")";
			 break; 
		case -1:
			//　マーケットアプリアプリの存在有無チェック
			toastMsg = "ALML_MARKET_APP_NOTHING(" + resultCode + ")";
			break;

		case -2:
			//　パーミッション
			toastMsg = "ALML_PERMISSION_ERROR(" + resultCode + ")";
			break;
		case 0:
			// 　成功
			connected = true;
			toastMsg = "";
			break;
		default:
			toastMsg = "unknown result(" + resultCode + ")";
			break;
		}
        if (toastMsg.length()>0) {
            Log.v("", toastMsg); 
        }

        return connected;
	}

    public Map<String, String> parseXmlToMap(String xmlStr) {
        Map<String, String> output_params = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlStr));
            int eventType = parser.getEventType();
            String parse_name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    LogUtil.d("XmlPullParserSample", "Start tag " + parser.getName());
                    // The latest start tag name, with newlines removed and trimmed, becomes the
                    // key for any text that follows, so nested or later tags replace it.
                    parse_name = parser.getName();
                    parse_name = parse_name.replaceAll("\n", "");
                    parse_name = parse_name.trim();
                    break;
                case XmlPullParser.END_TAG:
                    LogUtil.d("XmlPullParserSample", "End tag "  + parser.getName());
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    text = text.replaceAll("\n", "");
                    text = text.trim();
                    // Whitespace-only text is skipped, and a repeated tag overwrites the earlier
                    // value, e.g. <a><b> x </b><b>y</b></a> yields {b=y}.
                    if (text.length() > 0 && parse_name.length() > 0) {
                        output_params.put(parse_name, text);
                    }
                    LogUtil.d("XmlPullParserSample", "Text " + parser.getText());
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.d("XmlPullParserSample", "Error" );
            // Any parse failure or other exception returns null instead of a partial map, so
            // callers must check for null.
            return null;
        } catch (Exception e) {
            LogUtil.d("XmlPullParserSample", "Error" );
            return null;
        }
        return output_params;
    }
    
    public void validatePublicKey(String publicKey) {
        //公開鍵アルゴリズム
        byte[] decodedKey = Base64.decode(publicKey, 2);
        
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
        } catch(InvalidKeySpecException e) {
        }
    }
    //エラーコード変換
    public static int makeMsAuErrcode(int alml_errorcode) {

    	// Static form of getErrorCode for a passed-in code, e.g. -99 gives 600099.
    	return 600000 - alml_errorcode;
    }
}
