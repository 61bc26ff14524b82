/*
 * Renders a chat's Easemob messages as rows with sender name, avatar, an optional time stamp and
 * either text or an image. Each row picks its sender by comparing the message's from field with
 * the logged-in chat user. Other senders get the partner nickname and avatar given to the
 * constructor; the user's own messages get the stored user's. Received images show a cached
 * thumbnail and sent images a scaled local file, and tapping either opens ImageActivity.
 * updateData swaps in a new list and redraws.
 */
package treasuremap.treasuremap.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.message.utils.ImageUtils;
import treasuremap.treasuremap.tools.TreasureTools;

public class ChatContentListAdapter extends BaseAdapter {
    private Context context;
    private List<EMMessage> list;
    private String chatName;
    private String chat_nickname;
    private String chat_avatar;
    private float reward_price;
    /**
     * Shared loader for thumbnails and popup images, with the launcher icon as both loading and
     * failure placeholder.
     */
    private FinalBitmap finalBitmap;

    public ChatContentListAdapter(Context context, List<EMMessage> list,
                                  String chatName, String chat_nickname, String chat_avatar, float reward_price){
        this.context = context;
        this.list = list;
        this.chatName = chatName;
        this.chat_nickname = chat_nickname;
        this.chat_avatar = chat_avatar;
        this.reward_price = reward_price;
        finalBitmap = FinalBitmap.create(context);
        finalBitmap.configLoadfailImage(R.mipmap.ic_launcher);
        finalBitmap.configLoadingImage(R.mipmap.ic_launcher);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a different message once updateData supplies a
        // list in another order.
        return position;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list appear on the next
     * redraw.
     */
    public void updateData(List<EMMessage> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows carry their ViewHolder as tag; a recycled row reuses it, so visibility and
        // content are set again below for each row.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_content_list, null);
            holder.chat_time = (TextView) convertView.findViewById(R.id.item_chat_content_time);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_chat_content_avatar);
            holder.chat_nickname = (TextView) convertView.findViewById(R.id.item_chat_content_nickname);
            holder.chat_content = (TextView) convertView.findViewById(R.id.item_chat_content_content);
            holder.chat_img = (ImageView) convertView.findViewById(R.id.item_chat_content_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EMMessage message = list.get(position);

        long msgTime = message.getMsgTime();
        // Time of the last stamp shown above this row, counted from the list's first message, so
        // a row shows the same whichever order rows are drawn in.
        long last_show_time = 0;
        for (int i = 0; i < position; i++) {
            if (list.get(i).getMsgTime() - last_show_time > 10 * 60 * 1000) {
                last_show_time = list.get(i).getMsgTime();
            }
        }
        // Example with messages at t, t+5, t+12 and t+15 minutes: row 0 shows its time, row 1 is
        // hidden (5 min after t), row 2 shows (12 min after t), row 3 is hidden (3 min after
        // t+12). Each row costs one pass over the rows above it.
        if(msgTime - last_show_time > 10 * 60 * 1000) {
            holder.chat_time.setVisibility(View.VISIBLE);
            holder.chat_time.setText(TreasureTools.friendlyTime(msgTime));
        } else {
            holder.chat_time.setVisibility(View.GONE);
        }

        // Messages not sent by the current chat user belong to the partner; own messages need
        // Constants.userInfo to be set.
        if(!EMChatManager.getInstance().getCurrentUser().equals(message.getFrom())){
            holder.chat_nickname.setText(chat_nickname);
            ImageLoader.getInstance().displayImage(chat_avatar, holder.avatar);
        }else{
            holder.chat_nickname.setText(Constants.userInfo.getNickname());
            ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(), holder.avatar);
        }


        // Text and image bodies are shown; other types show an empty text, so a recycled row keeps
        // nothing of the message drawn in it before.
        if(message.getType() == EMMessage.Type.TXT){
            holder.chat_content.setVisibility(View.VISIBLE);
            holder.chat_img.setVisibility(View.GONE);
            String msg = ((TextMessageBody) message.getBody()).getMessage();
            holder.chat_content.setText(msg);
        }else if(message.getType() == EMMessage.Type.IMAGE){

            holder.chat_content.setVisibility(View.GONE);
            holder.chat_img.setVisibility(View.VISIBLE);

            // An image whose sender is chatName counts as received; any other sender is treated as
            // the local user's upload with a file on the device.
            if(message.getFrom().equals(chatName)){                         //返回图片
                String ThumbnailUrl = ((ImageMessageBody) message.getBody()).getThumbnailUrl();
                // The thumbnail URL is mapped to a local path by ImageUtils, and the shared loader
                // displays from that path.
                String ThumbnailPath = ImageUtils.getThumbnailImagePath(ThumbnailUrl);
                finalBitmap.display(holder.chat_img, ThumbnailPath);

                String imageRemoteUrl = ((ImageMessageBody) message.getBody()).getRemoteUrl();
                imageClick(holder.chat_img, imageRemoteUrl);

            }else {                                                         //发送的图片
                String LocalUrl = ((ImageMessageBody) message.getBody()).getLocalUrl();
                // Decodes the local file with a 150 by 150 target and sets it directly, bypassing
                // the shared loader.
                Bitmap bm = com.easemob.util.ImageUtils.decodeScaleImage(LocalUrl, 150, 150);
                holder.chat_img.setImageBitmap(bm);

                imageClick(holder.chat_img, LocalUrl);
            }
        }else{
            holder.chat_content.setVisibility(View.VISIBLE);
            holder.chat_img.setVisibility(View.GONE);
            holder.chat_content.setText("");
        }
        return convertView;
    }

    private class ViewHolder{
        CircleImageView avatar;
        TextView chat_content;
        TextView chat_nickname;
        TextView chat_time;
        ImageView chat_img;
    }

    /**
     * Full-screen, focusable popup that shows one image through the shared loader and accepts
     * touches outside its content.
     */
    private class PopWindow_Image extends PopupWindow {

        public PopWindow_Image(Context context, String imageUrl) {

            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_pic, null);

            ImageView iv = (ImageView) view.findViewById(R.id.iv);

            finalBitmap.display(iv, imageUrl);

            this.setContentView(view);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  //设置popupwindow 的宽
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  //设置popupwindow 的高
            this.setFocusable(true);  //设置popupwindow 能否点击
            this.setOutsideTouchable(true); //设置popupwindow 外围能否点击
            this.update();

            // The literal is octal zero, so the background colour value is 0, which is fully
            // transparent.
            ColorDrawable dw = new ColorDrawable(0000000000);

            this.setBackgroundDrawable(dw); //设置popupwindow 的背景

            this.setAnimationStyle(R.style.AnimatioPop);  //设置popupwindow 的动画

        }

    }

    /**
     * Replaces any earlier listener on a recycled image view, so a tap opens the URL or path of
     * the row now shown.
     */
    private void imageClick(ImageView image, final String imageUrl){
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("img_url", imageUrl);
                context.startActivity(intent);
            }
        });
    }
}
