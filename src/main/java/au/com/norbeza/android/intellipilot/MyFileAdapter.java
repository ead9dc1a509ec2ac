/*
 * Renders each File in an ArrayAdapter row with its name, modification time, size and, optionally,
 * a version taken from the file name. getView reuses recycled row views and fills them from the
 * same list given to the superclass.
 */
package au.com.norbeza.android.intellipilot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * IntelliPilot Files Adapter for List View.
 *
 */
public class MyFileAdapter extends ArrayAdapter<File> {

    /**
     * Static, so all adapter instances share this formatter and the size format below.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static DecimalFormat sizeFormat = new DecimalFormat("##0.0");
    
    private Context context;
    private int layoutResId;
    private ArrayList<File> files;
    /**
     * Off by default. When it stays false the version view is never touched.
     */
    private boolean showVersion = false;

    public MyFileAdapter(Context context, int layoutResId, ArrayList<File> files) {
        super(context, layoutResId, files);
        this.context = context;
        this.layoutResId = layoutResId;
        this.files = files;
    }

    public void setShowVersion(boolean showVersion) {
        this.showVersion = showVersion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to recycle. A recycled row is refilled below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, null);
        }
        File file = files.get(position);
        // For a null entry or a non-file, the view is returned unchanged and keeps any text from
        // its previous row.
        if (file != null && file.isFile()) {
            String fileName = file.getName();
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            nameView.setText(fileName);
            TextView dateView = (TextView) convertView.findViewById(R.id.date);
            dateView.setText(dateFormat.format(file.lastModified()));
            if(showVersion) {
                // Shown when the version cannot be cut out of the name.
                String version = "ersion?";
                try {
                    // Takes the text between the last '_' and the last ".zip", e.g. "data_1.2.zip"
                    // gives "1.2". A name without ".zip" throws StringIndexOutOfBoundsException
                    // and keeps the default. A name without '_' starts at index 0, so "data.zip"
                    // gives "data".
                    version = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf(".zip"));
                } catch (Exception e) {
                    // Nothing
                }
                TextView versionView = (TextView) convertView.findViewById(R.id.version);
                versionView.setText(version);
            }
            TextView sizeView = (TextView) convertView.findViewById(R.id.size);
            // Under 1 MB the size is in kilobytes. Example: 1536 bytes shows "1.5K" and 1572864
            // bytes shows "1.5M".
            double fileSizeMb = file.length() / (1024 * 1024.0);
            // Exactly 1048576 bytes counts as 1 MB and shows "1.0M". The "##0.0" pattern always
            // prints one decimal place.
            if(fileSizeMb < 1) {
                sizeView.setText(sizeFormat.format(file.length() / 1024.0) + "K");
            } else {
                sizeView.setText(sizeFormat.format(fileSizeMb) + "M");
            }
        }
        return convertView;
    }
}
