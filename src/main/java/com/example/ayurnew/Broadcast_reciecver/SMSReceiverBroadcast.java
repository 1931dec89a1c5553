/*
 * Runs on an incoming-SMS broadcast and goes further only when the power and SMS preferences, the
 * keyguard/audio check and the ringer-mode check all pass. The checks read the same preferences as
 * the call receiver, and RingingMode clears the shared call-off flag whenever the current ringer
 * mode's preference is on.
 */
package com.example.ayurnew.Broadcast_reciecver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.example.ayurnew.R;
import com.example.ayurnew.Utils.AppDefaultValues;
import com.example.ayurnew.Utils.Shared;

public class SMSReceiverBroadcast extends BroadcastReceiver {

    /**
     * Assigned first in onReceive; RingingMode reads it instead of its own parameter, so it must
     * be set before that method runs.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        boolean powerStatus = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, mContext);
        boolean smsModeStatus = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_sms_key), true, mContext);
        // && evaluates left to right: isAudioEnable runs only when both preferences (each
        // defaulting to true) are on, and RingingMode only when isAudioEnable passes. The call-off
        // flag these methods write is therefore only touched when the earlier checks succeed.
        if (powerStatus && smsModeStatus && isAudioEnable(context) && RingingMode(context)) {
            AppDefaultValues.getInstance().isBatteryAvailable(mContext);
        }
    }

    /**
     * With the keyguard up this always returns true. When unlocked, it returns false only when
     * SCREEN_OFF_ON is set. Either true path also calls RingingMode, which can clear the call-off
     * flag even though its result is ignored here.
     */
    private boolean isAudioEnable(Context context) {
        boolean forceAudioBlink = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            //it is locked
            RingingMode(context);
            return true;
        } else {
            if (forceAudioBlink) {
                return false;
            } else {
                RingingMode(context);
                //it is not locked
                return true;
            }
        }
    }

    /**
     * For example, in vibrate mode with the vibrate preference on, it clears the call-off flag and
     * returns true. With that preference off, it returns false and leaves the flag alone.
     */
    private boolean RingingMode(Context context) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                boolean vibrateStatus = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_vibrate_key), true, mContext);
                if (vibrateStatus) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                } else {
                    return false;
                }
            case AudioManager.RINGER_MODE_NORMAL:
                boolean normalModeStatus = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext);
                if (normalModeStatus) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                } else {
                    return false;
                }
            case AudioManager.RINGER_MODE_SILENT:
                boolean silentModeStatus = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), true, mContext);
                if (silentModeStatus) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                } else {
                    return false;
                }
        }

        // Ringer modes outside the three handled cases fall through to false.
        return false;
    }
}
