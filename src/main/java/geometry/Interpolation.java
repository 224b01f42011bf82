/*
 * Piecewise linear interpolation over parallel key and value lists, with the keys expected in
 * ascending order.
 */
package geometry;

import com.norratec.sggl.core.SGException;

import java.util.ArrayList;

public class Interpolation {

    public static float interpolate(ArrayList<Float> keyArray, ArrayList<Float> valueArray, Float positionX)
    {
        // Positions outside the first and last key throw before the list sizes are compared.
        if(positionX < keyArray.get(0) || positionX > keyArray.get(keyArray.size() - 1)){
            throw sneakyThrow(new SGException("SGMath异常:key不在第一个 key~最后一个key区间内"));
        }

        if (keyArray.size() != valueArray.size()) {
            throw sneakyThrow(new SGException("SGMath异常:keyArray 和 valueArray 的元素个数不同"));
        }

        int indexBegin = 0;
        int indexEnd = 1;

        // The segment ends at the first key at or above positionX: with keys 0,10,20, values
        // 0,100,50 and positionX 15, the segment is 10..20, the ratio 0.5, and the result 100 +
        // (-50 × 0.5) = 75.
        for (int i = 1; i < keyArray.size(); i++) {
            if (positionX <= keyArray.get(i)) {
                indexBegin = i - 1;
                indexEnd = i;
                break;
            }
        }

        float ratio = (positionX - keyArray.get(indexBegin)) / (keyArray.get(indexEnd) - keyArray.get(indexBegin));
        float upascent = (valueArray.get(indexEnd) - valueArray.get(indexBegin));
        float deltaPerPixel = upascent * ratio;
        return valueArray.get(indexBegin) + deltaPerPixel;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
