/*
 * Rebuilds a saved gradient from its JSON record, copying the colours and, when they fit, the stop
 * positions into arrays that the getters hand out.
 */
package gradient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gradient the user made, stored by GradientManager as JSON in the CUSTOM_GRADIENTS preferences:
 * "id", "colors" (ARGB ints) and, optionally, "positions" (0..1, one per colour).
 */
public class CustomGradient implements GradientSettings {
    private final int id;
    private final int[] colors;
    private final float[] positions;

    public CustomGradient(JSONObject json) throws JSONException {
        // getInt and getJSONArray throw JSONException when "id" or "colors" is missing or of the
        // wrong type, so a bad record fails construction.
        id = json.getInt("id");
        JSONArray colorArray = json.getJSONArray("colors");
        colors = new int[colorArray.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorArray.getInt(i);
        }
        JSONArray positionArray = json.optJSONArray("positions");
        // Positions are kept only when their count equals the colour count: 3 colours with 2
        // positions gives null, spreading the colours evenly.
        if (positionArray != null && positionArray.length() == colors.length) {
            positions = new float[positionArray.length()];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = (float) positionArray.getDouble(i);
            }
        } else {
            positions = null;
        }
    }

    public int getId() {
        return id;
    }

    @Override
    public int[] getColors() {
        // The field itself is returned, so a caller changing the array changes this gradient.
        return colors;
    }

    @Override
    public float[] getPositions() {
        return positions;
    }
}
