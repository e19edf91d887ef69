package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import res.ShapeAttrs;

/**
 * Holds a treatment and a size for each of the four corners, and a treatment for each of the four
 * edges. The with... methods build a new model and leave this one unchanged.
 */
public class ShapeAppearanceModel {
   public static final CornerSize halfCornerSize = new RelativeCornerSize(0.5F);
   CornerTreatment topLeftCorner;
   CornerTreatment topRightCorner;
   CornerTreatment bottomRightCorner;
   CornerTreatment bottomLeftCorner;
   CornerSize topLeftCornerSize;
   CornerSize topRightCornerSize;
   CornerSize bottomRightCornerSize;
   CornerSize bottomLeftCornerSize;
   EdgeTreatment topEdge;
   EdgeTreatment rightEdge;
   EdgeTreatment bottomEdge;
   EdgeTreatment leftEdge;

   /**
    * Every corner gets the default treatment and an absolute size of 0, and every edge gets the
    * default treatment, the same as a fresh Builder.
    */
   public ShapeAppearanceModel() {
      this.topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
      this.topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
      this.bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
      this.bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
      this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
      this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
      this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
      this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
      this.topEdge = TreatmentFactory.createDefaultEdgeTreatment();
      this.rightEdge = TreatmentFactory.createDefaultEdgeTreatment();
      this.bottomEdge = TreatmentFactory.createDefaultEdgeTreatment();
      this.leftEdge = TreatmentFactory.createDefaultEdgeTreatment();
   }

   private ShapeAppearanceModel(ShapeAppearanceModel.Builder builder) {
      this.topLeftCorner = builder.topLeftCorner;
      this.topRightCorner = builder.topRightCorner;
      this.bottomRightCorner = builder.bottomRightCorner;
      this.bottomLeftCorner = builder.bottomLeftCorner;
      this.topLeftCornerSize = builder.topLeftCornerSize;
      this.topRightCornerSize = builder.topRightCornerSize;
      this.bottomRightCornerSize = builder.bottomRightCornerSize;
      this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
      this.topEdge = builder.topEdge;
      this.rightEdge = builder.rightEdge;
      this.bottomEdge = builder.bottomEdge;
      this.leftEdge = builder.leftEdge;
   }

   public static ShapeAppearanceModel.Builder builder() {
      return new ShapeAppearanceModel.Builder();
   }

   public static ShapeAppearanceModel.Builder builderFromStyle(Context context, int defStyleAttr, int defStyleRes) {
      return builderFromStyleDefault(context, defStyleAttr, defStyleRes, 0);
   }

   private static ShapeAppearanceModel.Builder builderFromStyleDefault(Context context, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
      return createBuilder(context, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
   }

   /**
    * defStyleAttr is the base shape style and defStyleRes is the overlay style; 0 means none.
    */
   private static ShapeAppearanceModel.Builder createBuilder(Context context, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
      Context themedContext = context;
      // A non-zero overlay style is applied on top of the base style.
      if (defStyleRes != 0) {
         // The context is themed with the base style while the overlay is the style read, so the
         // overlay's values take precedence.
         themedContext = new ContextThemeWrapper(context, defStyleAttr);
      } else {
         // With no overlay, the base style itself is the one read.
         defStyleRes = defStyleAttr;
      }

      TypedArray attributeSet = themedContext.obtainStyledAttributes(defStyleRes, ShapeAttrs.ShapeAppearance);

      try {
         // Each corner's family falls back to the general family, and that falls back to 0.
         int defaultCornerFamily = attributeSet.getInt(ShapeAttrs.CornerFamily, 0);
         int topLeftCornerFamily = attributeSet.getInt(ShapeAttrs.CornerFamilyTopLeft, defaultCornerFamily);
         int topRightCornerFamily = attributeSet.getInt(ShapeAttrs.CornerFamilyTopRight, defaultCornerFamily);
         int bottomRightCornerFamily = attributeSet.getInt(ShapeAttrs.CornerFamilyBottomRight, defaultCornerFamily);
         int bottomLeftCornerFamily = attributeSet.getInt(ShapeAttrs.CornerFamilyBottomLeft, defaultCornerFamily);

         // Corner sizes resolve in two steps: per-corner, then the general size, then the caller's
         // default. For example, with the general size at 8dp and only the top-left size at 50%,
         // the top-left corner is relative 0.5 and the other three are the pixel size of 8dp.
         CornerSize defaultCornerSize1 = getCornerSize(attributeSet, ShapeAttrs.CornerSize, defaultCornerSize);
         CornerSize topLeftCornerSize = getCornerSize(attributeSet, ShapeAttrs.CornerSizeTopLeft, defaultCornerSize1);
         CornerSize topRightCornerSize = getCornerSize(attributeSet, ShapeAttrs.CornerSizeTopRight, defaultCornerSize1);
         CornerSize bottomRightCornerSize = getCornerSize(attributeSet, ShapeAttrs.CornerSizeBottomRight, defaultCornerSize1);
         CornerSize bottomLeftCornerSize = getCornerSize(attributeSet, ShapeAttrs.CornerSizeBottomLeft, defaultCornerSize1);

         // Each two-argument setter applies the treatment first and then the size, so the size
         // read from the attributes replaces any size the treatment carries.
         return (new ShapeAppearanceModel.Builder())
               .setTopLeftCorner(topLeftCornerFamily, topLeftCornerSize)
               .setTopRightCorner(topRightCornerFamily, topRightCornerSize)
               .setBottomRightCorner(bottomRightCornerFamily, bottomRightCornerSize)
               .setBottomLeftCorner(bottomLeftCornerFamily, bottomLeftCornerSize);
      } finally {
         // Recycled in finally so the array is released even when reading an attribute throws.
         attributeSet.recycle();
      }
   }

   public static ShapeAppearanceModel.Builder builderFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      return builderFromAttributesDefault(context, attrs, defStyleAttr, defStyleRes, 0);
   }

   public static ShapeAppearanceModel.Builder builderFromAttributesDefault(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
      AbsoluteCornerSize cornerSize = new AbsoluteCornerSize(defaultCornerSize);
      return createBuilderFromAttributes(context, attrs, defStyleAttr, defStyleRes, cornerSize);
   }

   /**
    * Only the two style references are read from the view attributes and default style; the corner
    * values themselves come from createBuilder.
    */
   public static ShapeAppearanceModel.Builder createBuilderFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
      TypedArray attributeSet = context.obtainStyledAttributes(attrs, ShapeAttrs.ShapeAppearanceAttrs, defStyleAttr, defStyleRes);
      int sa = attributeSet.getResourceId(ShapeAttrs.ShapeAppearanceAttr, 0);
      int overlaySa = attributeSet.getResourceId(ShapeAttrs.ShapeAppearanceOverlayAttr, 0);
      // Recycled before createBuilder obtains its own array.
      attributeSet.recycle();
      return createBuilder(context, sa, overlaySa, defaultCornerSize);
   }

   /**
    * Returns the given fallback when the attribute is absent or is neither a dimension nor a
    * fraction.
    */
   private static CornerSize getCornerSize(TypedArray attributes, int index, CornerSize cornerSize) {
      TypedValue value = attributes.peekValue(index);
      if(value == null) {
         return cornerSize;
      } else {
         // 5 is a dimension value, 6 a fraction value.
         if(value.type == 5) {
            DisplayMetrics metrics = attributes.getResources().getDisplayMetrics();
            // Converted to whole pixels at the current density, for example 8dp at density 2.0
            // gives 16.
            cornerSize = new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, metrics));
         } else if(value.type == 6) {
            // With both bases at 1, a value of "50%" gives 0.5.
            cornerSize = new RelativeCornerSize(value.getFraction(1.0F, 1.0F));
         }

         return cornerSize;
      }
   }

   public EdgeTreatment getBottomEdge() {
      return this.bottomEdge;
   }

   public CornerTreatment getBottomLeftCorner() {
      return this.bottomLeftCorner;
   }

   public CornerSize getBottomLeftCornerSize() {
      return this.bottomLeftCornerSize;
   }

   public CornerTreatment getBottomRightCorner() {
      return this.bottomRightCorner;
   }

   public CornerSize getBottomRightCornerSize() {
      return this.bottomRightCornerSize;
   }

   public EdgeTreatment getLeftEdge() {
      return this.leftEdge;
   }

   public EdgeTreatment getRightEdge() {
      return this.rightEdge;
   }

   public EdgeTreatment getTopEdge() {
      return this.topEdge;
   }

   public CornerTreatment getTopLeftCorner() {
      return this.topLeftCorner;
   }

   public CornerSize getTopLeftCornerSize() {
      return this.topLeftCornerSize;
   }

   public CornerTreatment getTopRightCorner() {
      return this.topRightCorner;
   }

   public CornerSize getTopRightCornerSize() {
      return this.topRightCornerSize;
   }

   /**
    * True only when all four edges use exactly the base edge class, all four corners resolve to
    * the same size for these bounds, and all four corners are rounded.
    */
   public boolean isRoundRect(RectF bounds) {
      // getClass equality rejects subclasses of EdgeTreatment.
      boolean edgeCompatible = this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class);
      float cornerSize = this.topLeftCornerSize.getCornerSize(bounds);
      // Sizes are compared after resolving against bounds with exact float equality, so an
      // absolute and a relative size can match for one set of bounds but not for another.
      boolean cornerSizeCompatible = this.topRightCornerSize.getCornerSize(bounds) == cornerSize && this.bottomLeftCornerSize.getCornerSize(bounds) == cornerSize && this.bottomRightCornerSize.getCornerSize(bounds) == cornerSize;
      // Unlike the edge check, instanceof also accepts subclasses of RoundedCornerTreatment.
      boolean cornerTreatmentCompatible = this.topRightCorner instanceof RoundedCornerTreatment && this.topLeftCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment;
      return edgeCompatible && cornerSizeCompatible && cornerTreatmentCompatible;
   }

   /**
    * The builder takes the same treatment and size references, so the two models share them.
    */
   public ShapeAppearanceModel.Builder toBuilder() {
      return new ShapeAppearanceModel.Builder(this);
   }

   /**
    * Only the sizes change, to absolute sizes; all treatments are kept.
    */
   public ShapeAppearanceModel withCornerSize(float cornerSize) {
      return this.toBuilder().setAllCornerSizes(cornerSize).build();
   }

   public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
      return this.toBuilder().setAllCornerSizes(cornerSize).build();
   }

   /**
    * The operator runs once per corner on that corner's current size, and its results are stored
    * as returned.
    */
   public ShapeAppearanceModel withTransformedCornerSizes(ShapeAppearanceModel.CornerSizeUnaryOperator transformOperator) {
      return this.toBuilder().setTopLeftCornerSize(transformOperator.apply(this.getTopLeftCornerSize())).setTopRightCornerSize(transformOperator.apply(this.getTopRightCornerSize())).setBottomLeftCornerSize(transformOperator.apply(this.getBottomLeftCornerSize())).setBottomRightCornerSize(transformOperator.apply(this.getBottomRightCornerSize())).build();
   }

   /**
    * Defaults match those of the public no-argument model constructor.
    */
   public static final class Builder {
      private CornerTreatment topLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
      private CornerTreatment topRightCorner = TreatmentFactory.createDefaultCornerTreatment();
      private CornerTreatment bottomRightCorner = TreatmentFactory.createDefaultCornerTreatment();
      private CornerTreatment bottomLeftCorner = TreatmentFactory.createDefaultCornerTreatment();
      private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0.0F);
      private CornerSize topRightCornerSize = new AbsoluteCornerSize(0.0F);
      private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
      private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
      private EdgeTreatment topEdge = TreatmentFactory.createDefaultEdgeTreatment();
      private EdgeTreatment rightEdge = TreatmentFactory.createDefaultEdgeTreatment();
      private EdgeTreatment bottomEdge = TreatmentFactory.createDefaultEdgeTreatment();
      private EdgeTreatment leftEdge = TreatmentFactory.createDefaultEdgeTreatment();

      public Builder() {
      }

      /**
       * Copies references only; treatments and sizes stay shared with the source model.
       */
      public Builder(ShapeAppearanceModel shapeAppearanceModel) {
         this.topLeftCorner = shapeAppearanceModel.topLeftCorner;
         this.topRightCorner = shapeAppearanceModel.topRightCorner;
         this.bottomRightCorner = shapeAppearanceModel.bottomRightCorner;
         this.bottomLeftCorner = shapeAppearanceModel.bottomLeftCorner;
         this.topLeftCornerSize = shapeAppearanceModel.topLeftCornerSize;
         this.topRightCornerSize = shapeAppearanceModel.topRightCornerSize;
         this.bottomRightCornerSize = shapeAppearanceModel.bottomRightCornerSize;
         this.bottomLeftCornerSize = shapeAppearanceModel.bottomLeftCornerSize;
         this.topEdge = shapeAppearanceModel.topEdge;
         this.rightEdge = shapeAppearanceModel.rightEdge;
         this.bottomEdge = shapeAppearanceModel.bottomEdge;
         this.leftEdge = shapeAppearanceModel.leftEdge;
      }

      // Returns -1 when the treatment carries no size of its own.
      private static float getTreatmentSize(CornerTreatment cornerTreatment) {
         if (cornerTreatment instanceof RoundedCornerTreatment) {
            return ((RoundedCornerTreatment) cornerTreatment).radius;
         } else {
            return cornerTreatment instanceof CutCornerTreatment ? ((CutCornerTreatment) cornerTreatment).size : -1.0F;
         }
      }

      public final ShapeAppearanceModel.Builder setAllCornerSizes(float cornerSize) {
         return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
      }

      public final ShapeAppearanceModel.Builder setAllCornerSizes(CornerSize cornerSize) {
         return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
      }

      /**
       * The given size is applied after the treatment, so it replaces any size the treatment
       * carried.
       */
      public final ShapeAppearanceModel.Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
         return this.setBottomLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setBottomLeftCornerSize(cornerSize);
      }

      /**
       * A rounded or cut treatment also resets this corner's size to the treatment's own absolute
       * size; other treatments leave the size unchanged.
       */
      public final ShapeAppearanceModel.Builder setBottomLeftCorner(CornerTreatment cornerTreatment) {
         this.bottomLeftCorner = cornerTreatment;
         float size = getTreatmentSize(cornerTreatment);
         // A treatment whose own size is exactly -1 is handled as carrying no size.
         if (size != -1.0F) {
            this.setBottomLeftCornerSize(size);
         }

         return this;
      }

      public final ShapeAppearanceModel.Builder setBottomLeftCornerSize(float cornerSize) {
         this.bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
         return this;
      }

      public final ShapeAppearanceModel.Builder setBottomLeftCornerSize(CornerSize cornerSize) {
         this.bottomLeftCornerSize = cornerSize;
         return this;
      }

      public final ShapeAppearanceModel.Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
         return this.setBottomRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setBottomRightCornerSize(cornerSize);
      }

      public final ShapeAppearanceModel.Builder setBottomRightCorner(CornerTreatment cornerTreatment) {
         this.bottomRightCorner = cornerTreatment;
         float size = getTreatmentSize(cornerTreatment);
         if (size != -1.0F) {
            this.setBottomRightCornerSize(size);
         }

         return this;
      }

      public final ShapeAppearanceModel.Builder setBottomRightCornerSize(float cornerSize) {
         this.bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
         return this;
      }

      public final ShapeAppearanceModel.Builder setBottomRightCornerSize(CornerSize cornerSize) {
         this.bottomRightCornerSize = cornerSize;
         return this;
      }

      /**
       * The model copies the builder's fields, so later builder changes do not affect it.
       */
      public final ShapeAppearanceModel build() {
         return new ShapeAppearanceModel(this);
      }

      public final ShapeAppearanceModel.Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
         return this.setTopLeftCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setTopLeftCornerSize(cornerSize);
      }

      /**
       * Same rule as the bottom-left setter: a treatment that carries a size also sets the
       * absolute corner size.
       */
      public final ShapeAppearanceModel.Builder setTopLeftCorner(CornerTreatment cornerTreatment) {
         this.topLeftCorner = cornerTreatment;
         float size = getTreatmentSize(cornerTreatment);
         if (size != -1.0F) {
            this.setTopLeftCornerSize(size);
         }

         return this;
      }

      public final ShapeAppearanceModel.Builder setTopLeftCornerSize(float cornerSize) {
         this.topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
         return this;
      }

      public final ShapeAppearanceModel.Builder setTopLeftCornerSize(CornerSize cornerSize) {
         this.topLeftCornerSize = cornerSize;
         return this;
      }

      public final ShapeAppearanceModel.Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
         return this.setTopRightCorner(TreatmentFactory.createCornerTreatment(cornerFamily)).setTopRightCornerSize(cornerSize);
      }

      public final ShapeAppearanceModel.Builder setTopRightCorner(CornerTreatment cornerTreatment) {
         this.topRightCorner = cornerTreatment;
         float size = getTreatmentSize(cornerTreatment);
         if (size != -1.0F) {
            this.setTopRightCornerSize(size);
         }

         return this;
      }

      public final ShapeAppearanceModel.Builder setTopRightCornerSize(float cornerSize) {
         this.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
         return this;
      }

      public final ShapeAppearanceModel.Builder setTopRightCornerSize(CornerSize cornerSize) {
         this.topRightCornerSize = cornerSize;
         return this;
      }
   }

   /**
    * Maps one corner size to another. withTransformedCornerSizes applies it to each corner.
    */
   public interface CornerSizeUnaryOperator {
      CornerSize apply(CornerSize oldValue);
   }
}
