/*
 * Replaces the toggle's arrow drawable with a subclass that paints a filled circle over the normal
 * icon while its flag is on; setBadgeEnabled changes the flag and asks for a redraw. The drawable
 * is built from the toolbar's context, so its color is resolved with that context.
 */
package com.selvanor.studentsapp.customclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvanor.studentsapp.R;

/**
 * A drawer toggle whose icon carries a dot while the badge is enabled, to tell of a new
 * notification.
 */
public class BadgeDrawerToggle extends ActionBarDrawerToggle {
    private final BadgeDrawerArrowDrawable badgeDrawable;

    public BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                             int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        badgeDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        // Installing the subclass as the toggle's drawable is what lets setBadgeEnabled affect the
        // icon that is actually shown.
        setDrawerArrowDrawable(badgeDrawable);
    }

    public void setBadgeEnabled(boolean enabled) {
        badgeDrawable.badgeEnabled = enabled;
        // invalidateSelf asks for a redraw, so the dot appears or disappears right away.
        badgeDrawable.invalidateSelf();
    }

    private static class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean badgeEnabled;

        BadgeDrawerArrowDrawable(Context context) {
            super(context);
            paint.setColor(ContextCompat.getColor(context, R.color.error_color));
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (badgeEnabled) {
                // A dot in the top right corner of the icon.
                Rect bounds = getBounds();
                // Example: 48-pixel bounds give a radius of 8, so the circle's center is 8 px in
                // from the right and 8 px below the top, and the circle touches both edges.
                float radius = bounds.width() / 6f;
                canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, paint);
            }
        }
    }
}
