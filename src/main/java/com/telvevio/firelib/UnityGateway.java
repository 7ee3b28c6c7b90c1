/*
 * Wraps UnitySendMessage calls. SendToGo targets any object and method directly, and Send wraps
 * the sender, method and data into one single-quoted string for Controllers.AndroidCallback.
 */
package com.telvevio.firelib;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityGateway {
    private static String _gameObject = "Controllers";
    private static String _backMethod = "AndroidCallback";

    /**
     * jsonData is inserted unquoted, so it must already be JSON text; Send("Auth","Login","{}")
     * yields {'sender':'Auth','method':'Login','data':{}}. Names are not escaped, so a quote
     * inside them breaks the string.
     */
    public static void Send(String senderName, String method, String jsonData){

        UnityPlayer.UnitySendMessage(_gameObject, _backMethod,
                "{'sender':'" + senderName + "',"
                        + "'method':'"+ method +"',"
                        + "'data':" + jsonData +
                        "}");
    }

    public static void SendToGo(String GO, String method){

        UnityPlayer.UnitySendMessage(GO, method, null);
    }

    public static void SendToGo(String GO, String method, String strData){

        UnityPlayer.UnitySendMessage(GO, method, strData);
    }

    public static void SendToGo(String GO, String method, JSONObject jsonObject){

        UnityPlayer.UnitySendMessage(GO, method, jsonObject.toString());
    }

    public static void Send(String senderName, String method, JSONObject jsonObject){

        Send(senderName, method, jsonObject.toString());
    }


}
