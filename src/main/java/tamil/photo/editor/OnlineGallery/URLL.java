package tamil.photo.editor.OnlineGallery;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

//class to provide URL to imageadapter
public class URLL {
    private static final String TAG = "URLL";
    public static String URLART = "http://images.example/app/funny_expressions/(";
    public static String URLART1 = "http://images.example/app/funny_pics/(";
    /* Store the url in array and convert to list*/
    public static List<String> url_list = new ArrayList<String>();

    public static List<String> url_list1 = new ArrayList<>();

    /**
     * The array lengths set the list sizes: 200 expressions and 300 funny pics.
     */
    public static final String[] ART = new String[200];
    public static final String[] ART1 = new String[300];

    // builds the url lists as prefix + (1..n) + ").jpg"
    static {
        // Indices run from 1 to length. ART[0] ends in "(1).jpg" and ART[199] ends in "(200).jpg".
        for (int i = 1; i <= ART.length; i++) {
            ART[i - 1] = URLART + String.valueOf(i) + ").jpg";
            url_list.add(ART[i - 1]);
            Log.d(TAG, "Url list" + ART[i - 1]);
        }
        for (int j = 1; j <= ART1.length; j++) {
            ART1[j - 1] = URLART1 + String.valueOf(j) + ").jpg";
            url_list1.add(ART1[j - 1]);
            Log.d(TAG, "Url list" + ART1[j - 1]);
        }

    }
}
