package app.live;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array from the app's assets into a list of beans, with Gson.
 */
public final class AssetJsonParser {
    private static final Gson GSON = new Gson();

    private AssetJsonParser() {
    }

    /**
     * Each element of the array in assets/fileName becomes one item of type clazz, in file order.
     * A missing or unreadable file gives an empty list, as does a file that is not an array.
     */
    public static <T> List<T> parseList(String fileName, Context context, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(fileName);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root != null && root.isJsonArray()) {
                JsonArray array = root.getAsJsonArray();
                for (JsonElement element : array) {
                    list.add(GSON.fromJson(element, clazz));
                }
            }
        } catch (IOException | RuntimeException e) {
            AppLogger.log("AssetJsonParser: cannot read " + fileName + ": " + e);
        }
        return list;
    }

    public static <T> List<T> parseAssetList(String fileName, Context context, Class<T> clazz) {
        return parseList(fileName, context, clazz);
    }
}
