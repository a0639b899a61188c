/*
 * Builds one of four signal objects on demand, with the branch chosen by kind and the input taken
 * from source after casting it to the type that branch expects. Kind 1 copies three nested fields
 * of a cb1 into a db1. Kind 2 snapshots audio and battery state into an rb1. Kind 3 reads consent
 * values from shared preferences into an lc1. Any other kind reads a cached JSON string from a cz0
 * under that object's lock and returns it in an fd1. Several reads depend on flags in AdSettings,
 * and a source that does not match its kind throws ClassCastException when call() runs.
 */
package app.ads.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.ads.cb1;
import com.google.android.gms.internal.ads.cz0;
import com.google.android.gms.internal.ads.db1;
import com.google.android.gms.internal.ads.ed1;
import com.google.android.gms.internal.ads.fd1;
import com.google.android.gms.internal.ads.fq;
import com.google.android.gms.internal.ads.lc1;
import com.google.android.gms.internal.ads.mc1;
import com.google.android.gms.internal.ads.qb1;
import com.google.android.gms.internal.ads.rb1;

import java.util.concurrent.Callable;

import adsclient.AdSettings;
import adscore.AdsCore;

public final class AdInfoCallable implements Callable {
    /**
     * Selects the branch in call(): 1, 2 and 3 have their own cases, and every other value,
     * including 0, falls to the default.
     */
    public final int kind;
    /**
     * Cast inside call() to cb1, qb1, mc1 or ed1 according to kind; it is never checked
     * beforehand.
     */
    public final Object source;

    public AdInfoCallable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object call() {
        // Declared here but used only as the loop counter over the consent keys in kind 3.
        int index;
        switch (kind) {
            case 1:
                cb1 request = (cb1) source;
                return new db1(request.b.j, request.c, request.d.g);
            case 2:
                // "audio" is the AUDIO_SERVICE name, looked up on the b field of the qb1 source.
                AudioManager audioManager = (AudioManager) ((qb1) source).b.getSystemService("audio");
                int mode = audioManager.getMode();
                boolean isMusicActive = audioManager.isMusicActive();
                boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                // Stream 3 is AudioManager.STREAM_MUSIC, so this is the current media volume.
                int streamVolume = audioManager.getStreamVolume(3);
                int volumeIndex;
                int maxVolume;
                // With flag fq.Z9 off, both the volume index and the max volume are reported as -1
                // rather than being read.
                if (((Boolean) AdSettings.INSTANCE.flags.a(fq.Z9)).booleanValue()) {
                    AdsCore adsCore = AdsCore.INSTANCE;
                    volumeIndex = adsCore.audioHelper.getVolumeIndex(audioManager);
                    maxVolume = audioManager.getStreamMaxVolume(3);
                } else {
                    volumeIndex = -1;
                    maxVolume = -1;
                }
                int ringerMode = audioManager.getRingerMode();
                // Stream 2 is AudioManager.STREAM_RING.
                int ringVolume = audioManager.getStreamVolume(2);
                AdsCore core = AdsCore.INSTANCE;
                // The battery level and charging state come from AdsCore at call time, so every
                // call takes a fresh snapshot.
                return new rb1(mode, isMusicActive, isSpeakerphoneOn, streamVolume, volumeIndex, maxVolume, ringerMode, ringVolume, core.battery.level(), core.battery.isCharging());
            case 3:
                Context context = ((mc1) source).a;
                // Defaults to "" rather than null, so lc1 receives an empty string whenever flag
                // fq.v5 is off or the key is missing.
                String consentString = "";
                if (((Boolean) AdSettings.INSTANCE.flags.a(fq.v5)).booleanValue()) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    consentString = context.getSharedPreferences("mobileads_consent", 0).getString("consent_string", "");
                }
                String fcConsent = "";
                if (((Boolean) AdSettings.INSTANCE.flags.a(fq.x5)).booleanValue()) {
                    fcConsent = context.getSharedPreferences("mobileads_consent", 0).getString("fc_consent", "");
                }
                // Stays null while flag fq.w5 is off; with the flag on, lc1 gets a Bundle, which
                // may be empty if no IAB keys are stored.
                Bundle bundle = null;
                if (((Boolean) AdSettings.INSTANCE.flags.a(fq.w5)).booleanValue()) {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    Bundle consentBundle = new Bundle();
                    // Checked with contains so that an absent key is left out of the bundle
                    // instead of being written as false.
                    if (defaultSharedPreferences.contains("IABConsent_CMPPresent")) {
                        consentBundle.putBoolean("IABConsent_CMPPresent", defaultSharedPreferences.getBoolean("IABConsent_CMPPresent", false));
                    }
                    String[] keys = {"IABConsent_SubjectToGDPR", "IABConsent_ConsentString", "IABConsent_ParsedPurposeConsents", "IABConsent_ParsedVendorConsents"};
                    // The bound 4 equals the length of keys, so the loop visits each key exactly
                    // once.
                    for (index = 0; index < 4; index++) {
                        String key = keys[index];
                        if (defaultSharedPreferences.contains(key)) {
                            // Only keys that are present are copied, each as a String.
                            consentBundle.putString(key, defaultSharedPreferences.getString(key, (String) null));
                        }
                    }
                    bundle = consentBundle;
                }
                return new lc1(consentString, fcConsent, bundle);
            // Also runs for kind 0 and for any kind above 3.
            default:
                ed1 signalSource = (ed1) source;
                cz0 cache = signalSource.b;
                AdSettings settings;
                String cachedJson;
                // Locking on the cache object makes the expiry check and the reset of o and q one
                // step for any code that synchronizes on the same object.
                synchronized (cache) {
                    settings = AdSettings.INSTANCE;
                    if (((Boolean) settings.flags.a(fq.a8)).booleanValue() && cache.f()) {
                        // q holds a time in seconds. For example, with q = 1000 and a current time
                        // of 1001 s the value has expired and is reset.
                        if (cache.q < System.currentTimeMillis() / 1000L) {
                            // expired: reset the stored value
                            cache.o = "{}";
                            // Long.MAX_VALUE keeps later calls from seeing an expiry until q is
                            // set again.
                            cache.q = Long.MAX_VALUE;
                            cachedJson = "";
                        } else if (!cache.o.equals("{}")) {
                            cachedJson = cache.o;
                        } else {
                            cachedJson = "";
                        }
                    } else {
                        cachedJson = "";
                    }
                }
                // This value, network availability, the pending check and the limit check are all
                // read outside the lock, so they can reflect changes made after the JSON was read.
                boolean cacheState = cache.g();
                AdsCore adsCore = AdsCore.INSTANCE;
                boolean networkAvailable = adsCore.network.isAvailable();
                cz0 current = signalSource.b;
                boolean hasPending = current.p != null;
                // True while the counter w is below the long in flag fq.v8. For example, w = 2
                // with a limit of 3 gives true, and w = 3 gives false.
                boolean belowLimit = current.w < ((Long) settings.flags.a(fq.v8)).longValue();
                return new fd1(cachedJson, cacheState, networkAvailable, hasPending, belowLimit);
        }
    }
}
