package grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import parser.CardDesignParser;

/**
 * The grid of card pictures on the card design screen: the server's designs of one kind, or the
 * user's pictures stored on the phone. In {@link Mode#SELECTABLE} the user marks pictures to
 * delete ({@link #checkedPositions}); a marked picture is shown dimmed.
 */
public class CardDesignAdapter extends BaseAdapter {

    /** NORMAL: a tap picks the picture; SELECTABLE: a tap marks it for deletion. */
    public enum Mode {
        NORMAL, SELECTABLE
    }

    public Mode mode = Mode.NORMAL;
    public final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    private final Context context;
    private final List<Bitmap> pictures = new ArrayList<>();
    /** Design id of each picture (the file name for stored pictures). */
    private final List<String> ids = new ArrayList<>();

    /** The user's stored pictures; a file that does not decode is left out. */
    public CardDesignAdapter(Context context, List<File> files) {
        this.context = context;
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                pictures.add(bitmap);
                ids.add(file.getName());
            }
        }
    }

    /** The server's designs; a design without a picture that decodes is left out. */
    public CardDesignAdapter(Context context, List<CardDesignParser.Design> designs, boolean fromServer) {
        this.context = context;
        for (CardDesignParser.Design design : designs) {
            Bitmap bitmap = design.toBitmap();
            if (bitmap != null) {
                pictures.add(bitmap);
                ids.add(design.designId);
            }
        }
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return pictures.get(position);
    }

    public String getDesignId(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        if (convertView == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageBitmap(pictures.get(position));
        boolean checked = mode == Mode.SELECTABLE && checkedPositions.get(position);
        view.setActivated(checked);
        view.setAlpha(checked ? 0.4f : 1f);
        return view;
    }
}
