/*
 * Wraps the Google Cloud Translation client as a lazily created, process-wide singleton that
 * translates text into one target language and detects the language of a text. The constructor
 * builds the client from an API key and host read from string resources. It then takes the target
 * language from the current user's preference, falling back to "en". setTargetLanguage later
 * replaces both the code and the cached option that translate() passes on each call.
 */
package com.calvinor.revinateandroid.util;

import android.content.Context;

import com.google.cloud.translate.Detection;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.User;

/**
 * GoogleTranslateHelper helps with the connection to Google Translation service as well
 * as various helper methods to help deal with Google Translation service.
 */
public class GoogleTranslateHelper {
    private Translate mTranslate;
    /**
     * Cached option built from mTargetLanguage. The constructor and setTargetLanguage update the
     * two together, so translate() uses the current target.
     */
    private Translate.TranslateOption mTranslateOption;
    private String mTargetLanguage = "en";
    private static GoogleTranslateHelper sInstance;

    private GoogleTranslateHelper(Context context){
        mTranslate = TranslateOptions.newBuilder()
                .setApiKey(context.getString(R.string.google_translator_api_key))
                .setHost(context.getString(R.string.translate_host))
                .build().getService();

        User currentUser = CalvinorApplication.getPreferences().getCurrentUser();
        // Both the language object and its Google name must be non-null, otherwise the "en"
        // default is kept.
        if(currentUser.getCurrentLanguage() != null && currentUser.getCurrentLanguage().getGoogleTranslateName() != null){
            mTargetLanguage = currentUser.getCurrentLanguage().getGoogleTranslateName();
        }
        mTranslateOption = Translate.TranslateOption.targetLanguage(mTargetLanguage);
    }

    /**
     * Only the first call's context is used and later contexts are ignored. A language change in
     * preferences after creation is not picked up unless setTargetLanguage is called.
     */
    public static GoogleTranslateHelper getInstance(Context context){
        if(sInstance == null){
            sInstance = new GoogleTranslateHelper(context);
        }
        return sInstance;
    }

    public void setTargetLanguage(String language){
        mTargetLanguage = language;
        mTranslateOption = Translate.TranslateOption.targetLanguage(mTargetLanguage);
    }

    public String translate(String text){
        // Calls the remote service and blocks the calling thread until it responds.
        Translation translation = mTranslate.translate(text, mTranslateOption);
        return translation.getTranslatedText();
    }

    public void stopTranslate(){
        // no-op
    }

    public String getSourceLanguage(String text){
        Detection detection = mTranslate.detect(text);
        return detection.getLanguage();
    }
}
