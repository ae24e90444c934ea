package com.bramerel.mosaic;

/**
 * A layer to be pixelated.
 */
public class PixelateLayer {

	/**
	 * The shapes to render a pixel with.
	 */
	public enum Shape { Circle, Diamond, Square }

	/**
	 * The size of the pixels.
	 */
	float cellSize = 16;

	/**
	 * The size of the shapes (default: cellSize).
	 */
	Float shapeSize;

	/**
	 * Shape of pixels.
	 */
	Shape shape;

	/**
	 * Whether we use majority color or single color for pixels.
	 */
	boolean useMajorityColor;

	/**
	 * An alpha multiplier.
	 */
	float alphaScale = 1;

	/**
	 * Offset X/Y of the pixel grid.
	 */
	float offsetX = 0.0f, offsetY = 0.0f;

	/**
	 * Layers are created only through Builder.
	 */
	private PixelateLayer(Shape shape) { this.shape = shape; }

	/**
	 * Builder for a layer.
	 */
	public static class Builder {
		/**
		 * build() returns this same instance, so setter calls made after build() still change the
		 * built layer.
		 */
		private final PixelateLayer layer;

		public Builder(Shape shape) {
			this.layer = new PixelateLayer(shape);
		}

		public PixelateLayer build() { return layer; }

        public Builder cellSize(float cellSize) {
            layer.cellSize = cellSize;
            return this;
        }

        public Builder shapeSize(float shapeSize) {
            layer.shapeSize = shapeSize;
            return this;
        }
	}
}
