/*
 * A bank tile for the India net-banking choice: it shows a bank icon, which starts as a default
 * drawable and can be replaced by a resource or a downloaded image, and a selected state drawn as
 * a different frame plus a visible check image. setIsSelect keeps the isSelect flag and the
 * visuals in step, and getIsSelect reads the flag back.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;

public class LepayIndiaNetBankingImagView extends RelativeLayout {


    private Context context;
    private ImageView imageView;//显示银行图标
    private View bgView;//当前view背景
    private ImageView selectImgView;
    /**
     * Starts false, matching the check image hidden in initUI.
     */
    private boolean isSelect = false;

    public LepayIndiaNetBankingImagView(Context context) {
        super(context);
        this.context = context;
        initUI(context);
    }

    public LepayIndiaNetBankingImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI(context);
    }


    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_india_netbanking_imagview"), this);
        bgView = view.findViewById(ResourceUtil.getIdResource(context, "view_bgview"));
        imageView = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "img_bank_icon"));
        // The default icon stays until setImageResource or a finished setImageViewUrl load
        // replaces it.
        imageView.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_india_netbanking_defalut"));
        selectImgView = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "img_select"));
        selectImgView.setVisibility(GONE);
    }

    public void setImageResource(int imgRes) {
        imageView.setImageResource(imgRes);
    }

    public void hideImageView() {
        imageView.setVisibility(View.INVISIBLE);
    }

    public void setImageViewUrl(final String imgUrl) {
        // The load runs on a worker thread from ThreadUtil, passing the URL, the values 150 and 40
        // and the target ImageView to BitmapUtils.loadBitmap, so this method returns before the
        // image is set.
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.loadBitmap(NetworkManager.getInstance(LepayIndiaNetBankingImagView.this.context),
                        LepayIndiaNetBankingImagView.this.context, imgUrl, 150, 40, imageView);
            }
        });
    }


    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
        // Each branch sets both the frame drawable behind the icon and the check image's
        // visibility, so a false call fully undoes a true call.
        if (isSelect) {
            bgView.setBackgroundDrawable(getResources().getDrawable(
                    ResourceUtil.getDrawableResource(context, "lepay_bg_editerror")));
            selectImgView.setVisibility(View.VISIBLE);
        } else {
            bgView.setBackgroundDrawable(getResources().getDrawable(
                    ResourceUtil.getDrawableResource(context, "lepay_bg_edittext")));
            selectImgView.setVisibility(View.GONE);
        }
    }

    public boolean getIsSelect() {
        return isSelect;
    }


}
