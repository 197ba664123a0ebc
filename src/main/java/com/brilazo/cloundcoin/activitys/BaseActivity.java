/*
 * Gives the app's screens a shared base. It stores the activity as context in onCreate and
 * forwards onResume and onPause to AnalyticsHooks. In onPostCreate, unless the toolbar was
 * disabled, it puts a custom action bar view on the layout's toolbar, with a back button, a title
 * and a save area. Subclasses shape that bar by overriding getBackIconRes, getIconColor,
 * isTitleHidden, goBack and onSaveClicked. setCustomLayout and setToolbarEnabled only take effect
 * when called before BaseActivity.onPostCreate runs. The inflated bar must contain lin_back,
 * img_back, tv_title, lin_save and img_save, because the lookups are used without null checks.
 */
package com.brilazo.cloundcoin.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.picture.PictureDrawableUtil;
import com.brilazo.cloundcoin.util.FormatUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and null before that, so the getters that read it, such as
     * getIconColor, only work once onCreate has run.
     */
    public Context context;

    private boolean hasSaveButton = false;
    private ImageView saveIcon;
    private View saveContainer;
    private int saveIconRes = -1;
    private int iconSize;
    private int iconColor;
    private TextView titleView;
    /**
     * Left at 0 or set to a negative value, this selects actionbar_command_layout; any positive
     * resource id replaces that layout.
     */
    private int customLayoutRes;
    private boolean toolbarEnabled = true;

    /**
     * Runs from onPostCreate, after the subclass has called setContentView, so the toolbar view
     * can be found.
     */
    private void initActionBar() {
        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // init actionbar with the custom view
        View actionbarView = View.inflate(context, customLayoutRes > 0 ? customLayoutRes : R.layout.actionbar_command_layout, null);
        // Setting only DISPLAY_SHOW_CUSTOM turns off the default title and home options, so only
        // the inflated view shows in the bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionbarView);

        // init back button
        actionbarView.findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ImageView back = (ImageView) actionbarView.findViewById(R.id.img_back);
        iconSize = FormatUtils.dpToPx(context, 24.0F);
        // An override may return -1 to mean "use the default"; the base implementation already
        // returns that default icon.
        int backIcon = getBackIconRes();
        if (backIcon == -1) {
            backIcon = R.raw.ic_back_topbar_24px;
        }

        int iconColor = getIconColor();
        // -1 again stands for the default navigation title colour.
        if (iconColor == -1) {
            iconColor = ContextCompat.getColor(context, R.color.color_nagivation_title);
        }

        // The chosen colour is passed together with black, and iconSize (24dp in pixels) is used
        // for both width and height.
        PictureDrawableUtil.loadPictureInto(context, back, backIcon, Color.BLACK, iconColor, iconSize, iconSize);

        // init titleView
        titleView = (TextView) actionbarView.findViewById(R.id.tv_title);
        if (isTitleHidden()) {
            titleView.setVisibility(View.GONE);
        }
        // getTitle is the activity title, so a subclass must call setTitle before
        // super.onPostCreate for it to show here, as LoginActivity does.
        titleView.setText(getTitle());

        // init rightbar and save button
        saveContainer = actionbarView.findViewById(R.id.lin_save);
        saveIcon = (ImageView) actionbarView.findViewById(R.id.img_save);
        if (hasSaveButton) {
            saveContainer.setVisibility(View.VISIBLE);
            PictureDrawableUtil.loadPictureInto(context, saveIcon, saveIconRes, Color.BLACK, this.iconColor, iconSize, iconSize);
            saveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked();
                }
            });
        } else {
            saveContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only works after initActionBar has run; before onPostCreate, or when the toolbar is
     * disabled, the text is dropped and only a log line is written.
     */
    public void setTitleText(CharSequence title) {
        if (titleView == null) {
            Log.i(getLogTag(), "tree null");
        } else {
            titleView.setText(title);
        }
    }

    public void setCustomLayout(int resourceId) {
        customLayoutRes = resourceId;
    }

    /**
     * Must be called before BaseActivity.onPostCreate reads the flag; with false, the subclass
     * builds its own bar, as SortCoinActivity does.
     */
    public void setToolbarEnabled(boolean enable) {
        toolbarEnabled = enable;
    }

    /**
     * The back button calls this; override it to intercept, since by default it just closes the
     * screen.
     */
    public void goBack() {
        finish();
    }

    public void onSaveClicked() {
    }

    public int getBackIconRes() {
        return R.raw.ic_back_topbar_24px;
    }

    public boolean isTitleHidden() {
        return false;
    }

    /**
     * Reads context, so it is only valid after onCreate.
     */
    public int getIconColor() {
        return ContextCompat.getColor(context, R.color.color_nagivation_title);
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActionBar later inflates the bar with this context, so it must be set before
        // onPostCreate.
        context = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.AnalyticsHooks.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toolbarEnabled) {
            initActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.b.a.AnalyticsHooks.onResume(this);
    }

}
