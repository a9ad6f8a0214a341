/*
 * Sets a view's four edges during a bounds transition, preferring two point properties read by
 * reflection from the platform's ChangeBounds class. Both properties are resolved once, when the
 * class loads. If either cannot be obtained or fails its probe call, setBounds hands the work to
 * the parent class instead.
 */
package app.transition;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.Build;
import android.transition.ChangeBounds;
import android.util.Property;
import android.view.View;

import java.lang.reflect.Field;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class BoundsTransition extends BaseBoundsTransition {

    /**
     * One point is reused for both corners on every setBounds call, so no new point is allocated.
     */
    private static final PointF tmpPoint = new PointF();

    private static final Property<View, PointF> positionProperty = createProperty("POSITION_PROPERTY");
    private static final Property<View, PointF> bottomRightProperty = createProperty("BOTTOM_RIGHT_ONLY_PROPERTY");

    // Reads a static Property of ChangeBounds by reflection; null when it is missing or unusable.
    private static Property<View, PointF> createProperty(String name) {
        Field field = ReflectionHelper.findField(ChangeBounds.class, name);
        Object prop = ReflectionHelper.getFieldValue(null, null, field);
        if (prop instanceof Property) {
            Property<View, PointF> pointProp = (Property<View, PointF>) prop;
            try {
                // The property is tested with a null view before it is kept; any exception other
                // than NullPointerException makes the method return null.
                pointProp.set(null, new PointF());
            } catch (NullPointerException e) {
                // a null target fails this way; the property is still usable
            } catch (Exception e) {
                return null;
            }
            return pointProp;
        }
        return null;
    }

    @Override
    public void setBounds(View view, int l, int t, int r, int b) {
        // Both properties are needed; if either one failed to resolve, the parent class sets the
        // bounds. Otherwise the top-left corner is applied first and the bottom-right corner
        // second.
        if (positionProperty != null && bottomRightProperty != null) {
            tmpPoint.set(l, t);
            positionProperty.set(view, tmpPoint);
            tmpPoint.set(r, b);
            bottomRightProperty.set(view, tmpPoint);
        } else {
            super.setBounds(view, l, t, r, b);
        }
    }
}
