/*
 * Builds one edge of a shape that is a straight line except for a circular cradle cut out around a
 * point on it, with a rounded corner on each side where the cradle meets the edge. The cradle
 * radius comes from edgeLength plus twice arrowWidth, and arrowHeight sets the radius of the two
 * corners. The interpolation value scales the cut: at 0 the cradle circle no longer crosses the
 * edge and a straight line is drawn. An edgeLength of 0 also gives a straight line.
 */
package app.live;

public class CradleEdgeTreatment extends EdgeShape implements Cloneable {
    public float horizontalOffset;
    public float cradleVerticalOffset;
    public float edgeLength;
    public float arrowWidth;
    public float arrowHeight;

    public CradleEdgeTreatment(float arrowWidth, float arrowHeight, float cradleVerticalOffset) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.cradleVerticalOffset = cradleVerticalOffset;
        // Only the constructor rejects a negative vertical offset.
        if (cradleVerticalOffset < 0.0f) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }
        this.horizontalOffset = 0.0f;
    }

    public float getEdgeLength() {
        return this.edgeLength;
    }

    @Override
    public void getEdgePath(float length, float center, float interpolation, EdgePath path) {
        float edge = this.edgeLength;
        if (edge != 0.0f) {
            // Example: edge 56 and arrowWidth 8 give radius (56 + 16) / 2 = 36.
            float cradleRadius = ((edge + (this.arrowWidth * 2.0f)) / 2.0f) - 0.0f;
            float cornerOffset = this.arrowHeight * interpolation;
            float middle = center + this.horizontalOffset;
            float scaledOffset = this.cradleVerticalOffset * interpolation;
            // Blends from the full radius at interpolation 0 to cradleVerticalOffset at 1. The
            // cradle circle's centre lies this far above the edge line.
            float cradleOffset = scaledOffset + (cradleRadius * (1.0f - interpolation));
            float ratio = cradleOffset / cradleRadius;
            // When the centre sits at least one radius above the edge, the circle never crosses
            // it, so only a straight line is drawn.
            if (ratio >= 1.0f) {
                path.lineTo(length, 0.0f);
                return;
            }
            float outerRadius = cradleRadius + cornerOffset;
            float outerOffset = cradleOffset + cornerOffset;
            // Horizontal gap between the cradle centre and each corner circle's centre, where the
            // two circles touch. Example with radius 36, corner 8 and offset 0: sqrt(44² − 8²) ≈
            // 43.27, and atan(43.27 / 8) gives about 79.5 degrees.
            float distance = (float) Math.sqrt(outerRadius * outerRadius - outerOffset * outerOffset);
            float leftX = middle - distance;
            float rightX = middle + distance;
            float degrees = (float) Math.toDegrees(Math.atan(distance / outerOffset));
            float arcAngle = 90.0f - degrees;
            path.lineTo(leftX, 0.0f);
            float cornerSize = cornerOffset * 2.0f;
            // The left corner arc starts at the top of its circle, 270 degrees, where it meets the
            // straight edge.
            path.addArc(leftX - cornerOffset, 0.0f, leftX + cornerOffset, cornerSize, 270.0f, degrees);
            // The cradle arc runs between the two contact angles. With arcAngle ≈ 10.5 it starts
            // at about 169.5 degrees and sweeps about −159 degrees.
            path.addArc(middle - cradleRadius, -(cradleRadius + cradleOffset), middle + cradleRadius, cradleRadius - cradleOffset, 180.0f - arcAngle, (2.0f * arcAngle) - 180.0f);
            // The right corner arc ends back at 270 degrees, so the path continues along the edge.
            path.addArc(rightX - cornerOffset, 0.0f, rightX + cornerOffset, cornerSize, 270.0f - degrees, degrees);
            path.lineTo(length, 0.0f);
            return;
        }
        path.lineTo(length, 0.0f);
    }

    public float getArrowHeight() {
        return this.arrowHeight;
    }

    public float getArrowWidth() {
        return this.arrowWidth;
    }

    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public void setEdgeLength(float edgeLength) {
        this.edgeLength = edgeLength;
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
    }

    public float getHorizontalOffset() {
        return this.horizontalOffset;
    }

    public float getCradleVerticalOffset() {
        return this.cradleVerticalOffset;
    }

    public void setCradleVerticalOffset(float cradleVerticalOffset) {
        this.cradleVerticalOffset = cradleVerticalOffset;
    }
}
