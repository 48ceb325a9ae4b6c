/*
 * Static helpers for the Bluetooth screen. One tints an ImageButton's icon to show state; the
 * other reports whether every runtime permission that the device list needs on this Android
 * version is granted.
 */
package ua.com.valtemex.termdata;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

public class Extensions {

    /**
     * Tints the button's current drawable in place and sets it again so the button redraws with
     * the new color.
     */
    public static void changeButtonColor(ImageButton ibtn, int newColor) {
        Drawable dr = ibtn.getDrawable();
        DrawableCompat.setTint(dr, newColor);
        ibtn.setImageDrawable(dr);
    }

    public static boolean checkBtPermissions(Fragment fragment) {
        // The expression is !(a || b || c), so it is true only when every listed permission is
        // granted: location, scan and connect on Android 12 and later, and location alone before
        // that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ?
                !(ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                :
                !(ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }
}
