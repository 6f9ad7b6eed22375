/*
 * Edit text that draws the String in its view tag as a prefix before the typed text. After the
 * first measure, the left padding grows by the prefix's pixel width, and the earlier compound left
 * padding is kept in prefixLeft. Each draw then paints the prefix at that x on the first line's
 * baseline. The tag must be a non-null String.
 */
package cloud.beltetix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PrefixEditText extends AppCompatEditText {
  /**
   * -1 means the padding has not been applied yet. It is set once, so repeated measures do not
   * keep adding width.
   */
  float prefixLeft = -1f;

  public PrefixEditText(Context context) {
    super(context);
  }

  public PrefixEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void applyPrefixPadding() {
    if (prefixLeft == -1f) {
      // 1. Get text width
      String prefixText = (String)getTag();
      float[] prefixTextWidth = new float[prefixText.length()];
      final TextPaint textPaint = getPaint();
      textPaint.getTextWidths(prefixText, prefixTextWidth);

      // 2. Compute total width
      float totalWidth = 0;
      for (float charWidth : prefixTextWidth) {
        totalWidth = totalWidth + charWidth;
      }

      // 3. Apply padding
      prefixLeft = getCompoundPaddingLeft();
      setPadding(
        (int) (prefixLeft + totalWidth),
        getPaddingTop(),
        getPaddingRight(),
        getPaddingBottom()
      );
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final String prefixText = (String)getTag();
    // Drawn after super.onDraw, so the prefix sits on top of the field's own drawing.
    canvas.drawText(prefixText, prefixLeft, getLineBounds(0, null), getPaint());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    applyPrefixPadding();
  }
}
