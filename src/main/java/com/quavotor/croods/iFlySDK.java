/*
 * Runs one-shot dictation on an audio buffer through the iFlytek recognizer and reports the text
 * to the Unity object "App". CreateIat must run first to build the shared recognizer. Each
 * iFlySDK_IAT_Run clears the shared result state, reapplies the parameters, feeds the whole buffer
 * and stops. The listener then gathers results by sentence number and, on the last one, joins them
 * and sends OnIatSuccMessage; on error it sends OnIatFailMessage with the error code.
 */
package com.quavotor.croods;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class iFlySDK {

	private static SpeechRecognizer mIat;
	private static String mIatText="";
	/**
	 * Keyed by each result's sn; the linked map keeps arrival order, which is the order the text
	 * is joined in.
	 */
	private static HashMap<String,String> mIatResults = new LinkedHashMap<>();

	private static void SetParam()
	{
		// 清空参数
		mIat.setParameter("params", null);
		// 设置听写引擎
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("domain", "iat");
		mIat.setParameter("audio_source", "-1");
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");
		mIat.setParameter("vad_bos", "4000");
		mIat.setParameter("vad_eos", "1000");
		mIat.setParameter("asr_ptt", "1");

		mIat.setParameter("sample_rate", "8000");
		// With wpgs a result may replace earlier ones, which onResult handles through pgs "rpl"
		// and the range in rg.
		mIat.setParameter("dwa","wpgs");
	}

    private static RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() { }

        @Override
        public void onEndOfSpeech() {}

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            String pgs = null;
            String rg = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");

                pgs = resultJson.optString("pgs");
                rg = resultJson.optString("rg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
			// On "rpl", rg names the earlier sn keys this result supersedes: "[2,4]" splits into 2
			// and 4, so keys "2", "3" and "4" are removed before this text is stored.
			if( pgs.equals("rpl") )
			{
				String[] Rg = rg.replace("[","").replace("]","").split(",");
				int BeginIdx = Integer.parseInt(Rg[0]);
				int EndIdx = Integer.parseInt(Rg[1]);

				for (int i = BeginIdx; i <= EndIdx; i++) {
					mIatResults.remove(i+"");
				}
			}

			mIatResults.put(sn, text);

			// Only the last result sends the message to Unity; earlier ones just update the map.
			if( isLast ) {
				StringBuffer resultBuffer = new StringBuffer();
				for (String key : mIatResults.keySet()) {
					resultBuffer.append(mIatResults.get(key));
				}


				mIatText = resultBuffer.toString();

				UnityPlayer.UnitySendMessage("App","OnIatSuccMessage",mIatText);
			}
        }

        @Override
        public void onError(SpeechError error) {
            UnityPlayer.UnitySendMessage("App","OnIatFailMessage",""+error.getErrorCode());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {}
    };


    public static int iFlySDK_IAT_Run(byte[] _buffer,int _buffersize)
    {
		mIatText = "";
		mIatResults.clear();
		SetParam();
        // A nonzero code from startListening is returned as is, and no audio is written.
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            return ret;
        }

		 if(_buffer==null)
		 {
		 	mIat.cancel();
		 	return -1;
		 }
		 mIat.writeAudio(_buffer,0,_buffersize);
		 // Returning 0 only means the audio was handed over; the text arrives later through
		 // mRecognizerListener.
		 mIat.stopListening();
        return 0;
    }

	public static void CreateIat(Context _c)
	{
		mIat = SpeechRecognizer.createRecognizer(_c, new InitListener() {
			@Override
			public void onInit(int i) {
			}
		});

	}

}
