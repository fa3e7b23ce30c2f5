/*
 * Names the keys for tutorial flags in the shared "AppPreferences" file. clearTutorials removes
 * the four keys in one commit, leaving LinkedIn token keys in the same file untouched.
 */
package com.calleren.constants;

import android.content.SharedPreferences;

public class TutorialConstants {

    public static final String TUTORIAL_PREF = "AppPreferences";

    public static final String TUTORIAL_BEEPER_NEW = "tutorial_beeper_new";
    public static final String TUTORIAL_BEEPER_LIST = "tutorial_beeper_list";
    public static final String TUTORIAL_JOB_LINKEDIN = "tutorial_job_linkedin";
    public static final String TUTORIAL_JOB_LINKEDIN_CONTACTS = "tutorial_job_linkedin_contacts";

    public static void clearTutorials(SharedPreferences prefs) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(TUTORIAL_BEEPER_NEW);
        ed.remove(TUTORIAL_BEEPER_LIST);
        ed.remove(TUTORIAL_JOB_LINKEDIN);
        ed.remove(TUTORIAL_JOB_LINKEDIN_CONTACTS);
        ed.commit();
    }
}
