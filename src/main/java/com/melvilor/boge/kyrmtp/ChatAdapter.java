/*
 * Feeds a chat list from message beans, picking one of three row layouts per message: plain text,
 * a red packet with avatar and amount, or text with inline face images. getView inflates or reuses
 * a row, keeps its child views in a Holder tag, then fills the row from the bean. Face rows go
 * through parseText, which turns bracketed tokens into image spans via parseBmp and zoomImage.
 * addItem appends a message and refreshes the whole list.
 */
package com.melvilor.boge.kyrmtp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvilor.boge.kyrmtp.data.KYRmtpMessageBean;
import com.norrinix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter {

    /**
     * The list uses these view type ids to index its recycle pools, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int COMMON_TEXT = 0;
    private static final int RED_PACKEG = 1;
    private static final int MSG_FACE = 2;

    private Activity activity;
    private List<KYRmtpMessageBean> datas;

    public ChatAdapter(Activity activity, List<KYRmtpMessageBean> data) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount and getItem never dereference null; a
        // non-null list is kept by reference, not copied.
        this.datas = data == null ? new ArrayList<KYRmtpMessageBean>() : data;
    }

    /**
     * 添加一条新消息
     * @param message
     */
    public void addItem(KYRmtpMessageBean message) {
        if (message != null) {
            if (datas == null) {
                datas = new ArrayList<KYRmtpMessageBean>();
            }
            datas.add(message);

            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public KYRmtpMessageBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants. A recycled row is only handed back for a position
        // of the same type, which is what lets getView cast the tag to a Holder with the right
        // views set.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        KYRmtpMessageBean messageBean = datas.get(position);
        int type = COMMON_TEXT;
        // Bean type 1 maps to the red-packet row and 2 to the face row; any other value, such as 0
        // or 5, falls back to plain text.
        if (messageBean.getType() == 1) {
            type = RED_PACKEG;
        } else if (messageBean.getType() == 2) {
            type = MSG_FACE;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        int type = getItemViewType(position);

        // Only fresh rows are inflated and looked up. The face row reuses the text layout and
        // needs only the name view.
        if (convertView == null) {
            switch (type) {
                case COMMON_TEXT:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.layout_message_item_text, null);
                    holder = new Holder();
                    holder.item_text_name = (TextView)convertView.findViewById(R.id.item_text_name);
                    break;
                case RED_PACKEG:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.layout_message_item_redpackeg, null);
                    holder = new Holder();
                    holder.item_text_name = (TextView)convertView.findViewById(R.id.item_text_name);
                    holder.item_text_price = (TextView)convertView.findViewById(R.id.item_text_price);
                    holder.item_head_image = (CircleImageView)convertView.findViewById(R.id.item_head_image);
                    break;
                case MSG_FACE:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.layout_message_item_text, null);
                    holder = new Holder();
                    holder.item_text_name = (TextView)convertView.findViewById(R.id.item_text_name);
                    break;

            }

            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        KYRmtpMessageBean messageBean = datas.get(position);
        Log.e("接收到新消息item", messageBean == null ? "null" : String.valueOf(messageBean.getUserName()));
        Log.e("接收到新消息item", "item.getUserName()");
        // A null bean or empty user name blanks the row in the else branch, so a recycled row does
        // not keep the previous message's text or avatar.
        if(messageBean != null && !TextUtils.isEmpty(messageBean.getUserName())) {
            switch (type) {
                case COMMON_TEXT:
                    // System rows show name and content in one orange run. Other senders get a
                    // blue name and white content. The colour is set in both branches because a
                    // reused row may have been orange.
                    if (messageBean.getUserName().contains("系统消息")) {
                        holder.item_text_name.setText(messageBean.getUserName()+"："+messageBean.getContent());
                        holder.item_text_name.setTextColor(activity.getResources().getColor(R.color.krmtp_orange_ffd200));
                    } else {
                        holder.item_text_name.setTextColor(activity.getResources().getColor(R.color.white));
                        holder.item_text_name.setText(Html.fromHtml("<font color=\"#00a6ea\">"+messageBean.getUserName()+ "："+ "</font>"+messageBean.getContent()));
                    }
                    break;
                case RED_PACKEG:
                    holder.item_text_name.setText(messageBean.getUserName());
                    // With no icon the grey placeholder is set explicitly, or a reused row would
                    // keep the previous sender's avatar.
                    if (!TextUtils.isEmpty(messageBean.getUserIcon())) {
                        Glide.with(activity)
                            .load(messageBean.getUserIcon())
                            .into(holder.item_head_image);
                    } else {
                        holder.item_head_image.setImageResource(R.drawable.icon_head_gray);
                    }

                    holder.item_text_price.setText(Html.fromHtml("包了一个<font color='#ff2e2e'>"+ messageBean.getRedPocketNum() + "元" + "</font>红包"));
                    break;
                case MSG_FACE:
                    holder.item_text_name.setTextColor(activity.getResources().getColor(R.color.white));
                    parseText(holder.item_text_name,
                        "",
                        "#000000",
                        messageBean.getUserName()+"："+ messageBean.getContent());
                break;

            }
        } else {
            holder.item_text_name.setText("");
            if (type == RED_PACKEG) {
                holder.item_text_price.setText("");
                holder.item_head_image.setImageResource(R.drawable.icon_head_gray);
            }
        }

        return convertView;
    }

    /**
     * Builds nickName followed by inputStr but scans only inputStr for bracketed tokens with no
     * inner brackets, pipe or caret, so each match is shifted by the nick name length. For
     * example, with an empty nick name and inputStr "Tom：hi[smile]", the match spans 6 to 13 and
     * gets an image span if the face table has that token; unknown tokens stay as text. The nick
     * name is then coloured with nickNameColor.
     */
    private void parseText(TextView textView, String nickName, String nickNameColor, String inputStr) {
        CharSequence myText = nickName + inputStr;

        Pattern mPattern = Pattern.compile("\\[[^\\[|^\\]]+\\]");
        Matcher mMatcher = mPattern.matcher(inputStr);

        SpannableStringBuilder builder = new SpannableStringBuilder(myText);

        while(mMatcher.find()) {
            String faceName = mMatcher.group();
            // The key includes the brackets; a null result leaves the token as plain text.
            Integer faceId = FaceData.staticFaceInfo.get(faceName);
            if(faceId != null) {
                builder.setSpan(
                    parseBmp(faceId),
                    mMatcher.start() + nickName.length(),
                    mMatcher.end() + nickName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        ForegroundColorSpan nickNameSpan = new ForegroundColorSpan(Color.parseColor(nickNameColor));
        builder.replace(0, nickName.length(), nickName);
        builder.setSpan(nickNameSpan, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
    }

    /**
     * Scales each axis separately to the requested size. A 120x80 source asked for 60x60 gets
     * factors 0.5 and 0.75 and comes out 60x60. Filtering smooths the scaled pixels.
     */
    public Bitmap zoomImage(Bitmap bgimage, double newWidth,
                            double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
            (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Decodes the face's drawable resource and wraps a 60x60 copy in a span. Each match decodes
     * again, with no caching.
     */
    private ImageSpan parseBmp(int faceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), faceId);
        return new VerticalImageSpan(activity, zoomImage(bitmap, 60, 60));
    }

    /**
     * The price and head views are only looked up for red-packet rows and stay null in the other
     * holders.
     */
    class Holder{
        private TextView item_text_name;
        private TextView item_text_price;
        private CircleImageView item_head_image;
    }
}
