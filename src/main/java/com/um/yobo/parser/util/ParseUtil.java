/*
 * Fetches a URL's response on a background thread, then on the UI thread hands it to a video
 * parser, either as raw XML or as a JSON object cut out of text that may wrap it in parentheses,
 * and reports the outcome to a callback tagged with the caller's token. Helpers extract that JSON
 * span and strip whitespace.
 */
package com.um.yobo.parser.util;

import android.os.AsyncTask;

import com.um.yobo.parse.interfaces.ParseCallback;
import com.um.yobo.parse.interfaces.VideoInfo;
import com.um.yobo.parser.video.BaseVideoParse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public  class ParseUtil {

    /**
     * Failures are reported as false with null: a null or empty response, a null parse result, or
     * any exception raised while parsing.
     */
    public  static void  parseVideo(final int token, final String url, final String cookie, final BaseVideoParse videoParse, final ParseCallback parseCallback) {

        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = HttpUtil.getURLResponse(url, cookie);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    if (result != null && result.length() > 0) {

                        VideoInfo videoInfo = null;
                        if(videoParse.isXml())
                        {
                            videoInfo = videoParse.getVideoInfo(result);
                        }
                        else
                        {
                            // JSONObject rejects text around the object, so the response is
                            // trimmed to it first.
                            result = getJsonStr(result);
                            JSONObject jsonObject = new JSONObject(result);

                            videoInfo = videoParse.getVideoInfo(jsonObject);

                        }

                        if (videoInfo != null) {
                            parseCallback.onSuccessful(token, true, videoInfo);
                        } else {
                            parseCallback.onSuccessful(token, false, null);
                        }
                    } else {
                        parseCallback.onSuccessful(token, false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    parseCallback.onSuccessful(token, false, null);
                }
            }

        }.execute();

    }

    public static String  getJsonStr(String result)	{

        // Whitespace between the wrapper and the object is removed so "( {" still matches; the
        // values keep theirs.
        result = result.replaceAll("\\(\\s*\\{", "({").replaceAll("\\}\\s*\\)", "})");

        String  jsonResult = "";

        // For cb({"a":1}), "({" sits at 2, so startIndex 3 lands on "{"; "})" sits at 9, so
        // endIndex 10 is just past "}", giving {"a":1}.
        int startIndex = result.indexOf("({") +1;
        int endIndex = result.indexOf("})") +1;

        // Adding one turns a missing marker's -1 into 0, so a value above zero means found.
        if (endIndex > 0)
            jsonResult = result.substring(startIndex, endIndex);
        else if (startIndex > 0)
            jsonResult = result.substring(startIndex);
        else 	{

            // With no "({", the span runs from the first "{" to the last "}"; if there is no "{",
            // substring throws and parseVideo reports failure.
            startIndex = result.indexOf("{");
            endIndex = result.lastIndexOf("}") +1;

            if (endIndex > 0)
                jsonResult = result.substring(startIndex, endIndex);
            else
                jsonResult = result.substring(startIndex);
        }

        return jsonResult;
    }

    public static   String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* branch matches every whitespace run, so all whitespace is removed; null
            // input yields "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");   // !!正则表达式
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
