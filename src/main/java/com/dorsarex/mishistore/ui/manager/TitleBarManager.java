/*
 * Binds an activity's title bar views (left button, middle title, right button), shows only the
 * parts the caller supplies, and forwards clicks on either button to one registered listener.
 * initTitleBar must run first, since it looks up the views that every other method uses.
 */
package com.dorsarex.mishistore.ui.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarex.mishistore.R;

public class TitleBarManager implements View.OnClickListener{
    private ImageView leftBut,right_but;
    private TextView middle_title;
    private OnTitleBarClickListener onTitleBarClickListener;

    public void initTitleBar(Activity activity,int leftID,String middleContentStr,int rightID){
        leftBut = (ImageView)activity.findViewById(R.id.left_but);
        middle_title = (TextView)activity.findViewById(R.id.middle_title);
        right_but = (ImageView)activity.findViewById(R.id.right_but);

        // Everything starts hidden, so a zero resource ID or an empty title leaves that part gone
        // rather than showing a stale state.
        hiddleAllBut();
        if(leftID!=0){
            leftBut.setVisibility(View.VISIBLE);
            leftBut.setBackgroundResource(leftID);
            leftBut.setOnClickListener(this);
        }
        if(rightID!=0){
            right_but.setVisibility(View.VISIBLE);
            right_but.setBackgroundResource(rightID);
            right_but.setOnClickListener(this);
        }
        if(!TextUtils.isEmpty(middleContentStr)){
            middle_title.setVisibility(View.VISIBLE);
            middle_title.setText(middleContentStr);
        }
    }

    /**
     * getHeight returns 0 until the title bar has been laid out, so call this after layout.
     */
    public int getTitleBarHight(Activity activity){
        View view = activity.findViewById(R.id.titlebar);
        return view.getHeight();
    }

    public void setMiddleTitleContent(String middleTitleContent){
        // A null title is turned into "" so the view is shown blank instead of receiving null.
        String content = TextUtils.isEmpty(middleTitleContent)?"":middleTitleContent;
        middle_title.setVisibility(View.VISIBLE);
        middle_title.setText(content);
    }


    private void hiddleAllBut(){
        leftBut.setVisibility(View.GONE);
        middle_title.setVisibility(View.GONE);
        right_but.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        onTitleBarClickListener.onTitleBarClick(v);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        this.onTitleBarClickListener = onTitleBarClickListener;
    }

    public interface OnTitleBarClickListener{
        void onTitleBarClick(View view);
    }
}
