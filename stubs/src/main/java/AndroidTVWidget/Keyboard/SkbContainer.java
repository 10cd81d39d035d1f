package AndroidTVWidget.Keyboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidTVWidget's SkbContainer (a TV widget library, not served by any registry):
 * an on-screen keyboard for the remote. It reads its keys from the XML given to setSkbLayout:
 * <pre>
 * &lt;keyboard&gt;
 *     &lt;row&gt;
 *         &lt;key label="A" /&gt;
 *         &lt;key label="清空" code="67" weight="2" /&gt;
 *     &lt;/row&gt;
 * &lt;/keyboard&gt;
 * </pre>
 * Rows run top to bottom and keys left to right; label is the text shown and committed, code the
 * key code reported (0 when absent), weight the key's share of its row's width (1 when absent).
 * The D-pad moves the selected key; OK reports it to the listener's onCommitText.
 */
public class SkbContainer extends View {

    private final List<List<SoftKey>> rows = new ArrayList<>();
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF selectRect = new RectF();
    private SoftKey selectKey;
    private SoftKeyBoardListener listener;
    private boolean moveSoftKey;
    private int moveDuration;
    private int selectPadding;
    private boolean selectFront;
    private ValueAnimator moveAnimator;

    public SkbContainer(Context context) {
        this(context, null);
    }

    public SkbContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSkbLayout(int xmlRes) {
        rows.clear();
        selectKey = null;
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            List<SoftKey> row = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("row".equals(parser.getName())) {
                    row = new ArrayList<>();
                    rows.add(row);
                } else if ("key".equals(parser.getName()) && row != null) {
                    String label = parser.getAttributeValue(null, "label");
                    String code = parser.getAttributeValue(null, "code");
                    String weight = parser.getAttributeValue(null, "weight");
                    row.add(new SoftKey(code == null ? 0 : Integer.parseInt(code),
                            label == null ? "" : label,
                            weight == null ? 1f : Float.parseFloat(weight),
                            rows.size() - 1, row.size()));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad keyboard xml", e);
        } finally {
            parser.close();
        }
        layoutKeys();
        invalidate();
    }

    public void setOnSoftKeyBoardListener(SoftKeyBoardListener l) {
        listener = l;
    }

    public void setMoveSoftKey(boolean move) {
        moveSoftKey = move;
    }

    public void setMoveDuration(int ms) {
        moveDuration = ms;
    }

    public void setSoftKeySelectPadding(int px) {
        selectPadding = px;
    }

    /** true draws the selection as a frame over the key, false as a fill behind its label. */
    public void setSelectSofkKeyFront(boolean front) {
        selectFront = front;
    }

    public SoftKey getSelectKey() {
        return selectKey;
    }

    /** Selects key, or clears the selection when key is null. */
    public void setKeySelected(SoftKey key) {
        SoftKey old = selectKey;
        selectKey = key;
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        if (key != null && old != null && moveSoftKey && moveDuration > 0) {
            final RectF from = new RectF(selectRect);
            final RectF to = target(key);
            moveAnimator = ValueAnimator.ofFloat(0f, 1f);
            moveAnimator.setDuration(moveDuration);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    selectRect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                            from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                    invalidate();
                }
            });
            moveAnimator.start();
        } else if (key != null) {
            selectRect.set(target(key));
        }
        invalidate();
    }

    public void setDefualtSelectKey(int row, int column) {
        if (row >= 0 && row < rows.size() && !rows.get(row).isEmpty()) {
            List<SoftKey> keys = rows.get(row);
            setKeySelected(keys.get(Math.max(0, Math.min(column, keys.size() - 1))));
        }
    }

    /**
     * Moves the selection with the D-pad and commits the selected key on OK. Returns false when
     * nothing is selected, the key is not the keyboard's, or the move would leave the keyboard.
     */
    public boolean onSoftKeyDown(int keyCode, KeyEvent event) {
        if (selectKey == null) {
            return false;
        }
        List<SoftKey> row = rows.get(selectKey.row);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return selectKey.column > 0 && select(row.get(selectKey.column - 1));
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return selectKey.column < row.size() - 1 && select(row.get(selectKey.column + 1));
            case KeyEvent.KEYCODE_DPAD_UP:
                return selectKey.row > 0 && select(nearest(rows.get(selectKey.row - 1)));
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return selectKey.row < rows.size() - 1 && select(nearest(rows.get(selectKey.row + 1)));
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (listener != null) {
                    listener.onCommitText(selectKey);
                }
                return true;
            case KeyEvent.KEYCODE_DEL:
                if (listener != null) {
                    listener.onDelete(selectKey);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (listener != null) {
                    listener.onBack(selectKey);
                }
                return true;
            default:
                return false;
        }
    }

    /** Takes the release of the OK key that onSoftKeyDown committed. */
    public boolean onSoftKeyUp(int keyCode, KeyEvent event) {
        return selectKey != null && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
    }

    private boolean select(SoftKey key) {
        setKeySelected(key);
        return true;
    }

    private SoftKey nearest(List<SoftKey> row) {
        SoftKey best = row.get(0);
        float x = selectKey.bounds.centerX();
        for (SoftKey key : row) {
            if (Math.abs(key.bounds.centerX() - x) < Math.abs(best.bounds.centerX() - x)) {
                best = key;
            }
        }
        return best;
    }

    private RectF target(SoftKey key) {
        RectF r = new RectF(key.bounds);
        r.inset(-selectPadding, -selectPadding);
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutKeys();
    }

    private void layoutKeys() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (rows.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        float rowHeight = height / rows.size();
        float gap = Math.max(2f, rowHeight / 12f);
        for (List<SoftKey> row : rows) {
            float total = 0;
            for (SoftKey key : row) {
                total += key.weight;
            }
            float x = getPaddingLeft();
            for (SoftKey key : row) {
                float w = width * key.weight / total;
                float y = getPaddingTop() + key.row * rowHeight;
                key.bounds.set(x + gap / 2, y + gap / 2, x + w - gap / 2, y + rowHeight - gap / 2);
                x += w;
            }
        }
        textPaint.setTextSize(rowHeight * 0.4f);
        if (selectKey != null) {
            selectRect.set(target(selectKey));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = textPaint.getTextSize() / 4;
        for (List<SoftKey> row : rows) {
            for (SoftKey key : row) {
                keyPaint.setStyle(Paint.Style.FILL);
                keyPaint.setColor(key.getKeyCode() == 0 ? 0xFF3A3F4B : 0xFF59606E);
                canvas.drawRoundRect(key.bounds, radius, radius, keyPaint);
            }
        }
        if (selectKey != null && !selectFront) {
            keyPaint.setStyle(Paint.Style.FILL);
            keyPaint.setColor(0xFF1E88E5);
            canvas.drawRoundRect(selectRect, radius, radius, keyPaint);
        }
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (List<SoftKey> row : rows) {
            for (SoftKey key : row) {
                canvas.drawText(key.getKeyLabel(), key.bounds.centerX(), key.bounds.centerY() - textOffset, textPaint);
            }
        }
        if (selectKey != null && selectFront) {
            keyPaint.setStyle(Paint.Style.STROKE);
            keyPaint.setStrokeWidth(Math.max(2f, radius / 2));
            keyPaint.setColor(0xFF1E88E5);
            canvas.drawRoundRect(selectRect, radius, radius, keyPaint);
        }
    }
}
