/*
 * Custom view that plots a series of integer points as a line chart with a colored Y scale and a
 * labelled time axis. Points come in through addPoint, which also records the first X label seen
 * for each index and the first color seen for each Y value; clear empties all three. onMeasure
 * stores the view size, and onDraw derives from it a working rectangle, the axis margins, the X
 * step and the Y scale, then calls drawAxes before drawing segments and dots. The min/max bounds
 * are used exactly as set through their setters and are never computed from the points.
 */
package ru.allavia.magnetology.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import ru.allavia.magnetology.AppResources;
import ru.allavia.magnetology.R;
import ru.allavia.magnetology.util.Utils;

/**
 * Графический элемент для отображения графика значений.
 */
public class Graph extends View {

    // Цвет осей и сетки графика
    private int gridColor;
    // Цвет подписей по оси X
    private int valueXColor;
    // Ориентация для отображения метки времени (0 - горизонтальная, 1 - вертикальная)
    private int valueXOrientation;
    // Цвет для отображения точек значения
    private int dotColor;
    // Размеры линий на графике
    private float gridStrokeWidth;
    /**
     * Derived in readAttributes from gridStrokeWidth: axes are twice as thick, and ticks are four
     * and three axis widths long.
     */
    private float axisStrokeWidth;
    private float tickLength;
    private float tickLengthShort;
    // Размеры текста на графике (по осям X и Y)
    private float xTextSize;
    private float yTextSize;
    // Минимальные и максимальные границы значений (по осям X и Y)
    private int minValueX = 0;
    private int maxValueX = 0;
    private int minValueY = 0;
    private int maxValueY = 0;
    // Радиус отображения точки значения
    private float dotRadius;
    // Толщина контура точки значения
    private float dotStrokeWidth;
    // Толщина отрезков, соединяющих куски графика
    private float lineWidth;
    // Маркеры для сеток по оси Х
    private HashMap<Integer, String> xLabels;
    // Значения графика
    private ArrayList<GraphPoint> points;
    // Высота и ширина View
    private int height;
    /**
     * Set only in onMeasure and read by getWorkRect, so both are zero until the first measure
     * pass.
     */
    private int width;
    // Цвета по оси Y
    private HashMap<Integer, Integer> yColorCache;
    // Стили для отдельных элементов
    private Paint gridPaint;
    private Paint axisPaint;
    private Paint xLabelPaint;
    private Paint yLabelPaint;
    private Paint dotPaint;
    private Paint linePaint;
    private Paint gradientPaint;
    // Контекст
    private Context context;

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Grid lines and axes share one color, so both paints are updated.
     */
    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        this.gridPaint.setColor(gridColor);
        this.axisPaint.setColor(gridColor);
    }

    public int getValueXColor() {
        return valueXColor;
    }

    public void setValueXColor(int valueXColor) {
        this.valueXColor = valueXColor;
        this.xLabelPaint.setColor(valueXColor);
    }

    public int getValueXOrientation() {
        return valueXOrientation;
    }

    /**
     * Only the layout computed in getXAxisHeight, onDraw and drawAxes follows this value; the text
     * alignment of xLabelPaint is fixed once in initPaints.
     */
    public void setValueXOrientation(int valueXOrientation) {
        this.valueXOrientation = valueXOrientation;
    }

    /**
     * readAttributes must run before initPaints, which copies the sizes and colors read there into
     * the paints.
     */
    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
        this.context = context;
        this.xLabels = new HashMap<Integer, String>();
        this.points = new ArrayList<GraphPoint>();
        this.yColorCache = new HashMap<Integer, Integer>();
    }

    public int getMinValueX() {
        return minValueX;
    }

    public void setMinValueX(int minValueX) {
        this.minValueX = minValueX;
    }

    public int getMaxValueX() {
        return maxValueX;
    }

    public void setMaxValueX(int maxValueX) {
        this.maxValueX = maxValueX;
    }

    public int getMinValueY() {
        return minValueY;
    }

    public void setMinValueY(int minValueY) {
        this.minValueY = minValueY;
    }

    public int getMaxValueY() {
        return maxValueY;
    }

    public void setMaxValueY(int maxValueY) {
        this.maxValueY = maxValueY;
    }

    public int getDotColor() {
        return dotColor;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    /**
     * Points keep insertion order and are placed on X by list position, and drawAxes reads labels
     * back by that position, so index is expected to match it. For a repeated index or value the
     * first label or color is kept, and yColorCache also colors the Y-axis label of that value.
     */
    public boolean addPoint(GraphPoint point) {
        final int index = point.getIndex();
        if (!this.xLabels.containsKey(index)) {
            this.xLabels.put(index, point.getLabel());
        }
        final int v = point.getValue();
        if (!this.yColorCache.containsKey(v)) {
            this.yColorCache.put(v, point.getColor());
        }
        return this.points.add(point);
    }

    /**
     * The min/max bounds are left unchanged.
     */
    public void clear() {
        this.yColorCache.clear();
        this.xLabels.clear();
        this.points.clear();
    }

    public Graph(Context context) {
        this(context, null);
    }

    /**
     * Формирует настройки графика в соответствии с переданными атрибутами.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.Graph);
        // Цвет оси
        this.gridColor = a.getColor(R.styleable.Graph_gridColor, Color.GRAY);
        // Цвет данных по оси Х
        this.valueXColor = a.getColor(R.styleable.Graph_valueXColor, this.gridColor);
        // Ориентация данных по оси Х
        this.valueXOrientation = a.getInt(R.styleable.Graph_valueXOrientation, 0);
        // Ширина линий сетки
        this.gridStrokeWidth = a.getDimension(R.styleable.Graph_gridStrokeWidth, 5);
        // With the defaults this gives a grid stroke of 5, axes of 10 and ticks of 40 and 30
        // pixels.
        this.axisStrokeWidth = 2 * this.gridStrokeWidth;
        this.tickLength = 4 * this.axisStrokeWidth;
        this.tickLengthShort = 3 * this.axisStrokeWidth;
        // Размеры шрифта по оси X
        this.xTextSize = a.getDimension(R.styleable.Graph_xTextSize, 50);
        // Размеры шрифта по оси Y
        this.yTextSize = a.getDimension(R.styleable.Graph_yTextSize, 50);
        // Радиус точки значения
        this.dotRadius = a.getDimension(R.styleable.Graph_dotRadius, 16);
        // Ширина контура точки значения
        this.dotStrokeWidth = a.getDimension(R.styleable.Graph_dotStrokeWidth, 6);
        // Толщина соединительных линий
        this.lineWidth = a.getDimension(R.styleable.Graph_lineWidth, 10);
        // Цвет точки значения
        this.dotColor = a.getColor(R.styleable.Graph_dotColor, Color.WHITE);
        // Releases the TypedArray, so every attribute must be read before this call.
        a.recycle();
    }

    /**
     * Инициализирует стили
     */
    private void initPaints() {
        // Линии сетки
        this.gridPaint = new Paint();
        this.gridPaint.setStrokeWidth(this.gridStrokeWidth);
        this.gridPaint.setColor(this.gridColor);
        // Линии осей
        this.axisPaint = new Paint();
        this.axisPaint.setStrokeWidth(this.axisStrokeWidth);
        this.axisPaint.setColor(this.gridColor);
        // Данные по оси X
        this.xLabelPaint = new Paint();
        this.xLabelPaint.setStyle(Style.FILL);
        this.xLabelPaint.setAntiAlias(true);
        this.xLabelPaint.setTextSize(this.xTextSize);
        // Right alignment is for vertical labels drawn along a path in drawAxes, left for
        // horizontal ones.
        this.xLabelPaint.setTextAlign(this.valueXOrientation == 1 ? Align.RIGHT : Align.LEFT);
        this.xLabelPaint.setColor(this.valueXColor);
        // Данные по оси Y
        this.yLabelPaint = new Paint();
        this.yLabelPaint.setStyle(Style.FILL);
        this.yLabelPaint.setAntiAlias(true);
        this.yLabelPaint.setTextSize(this.yTextSize);
        // Точки значения
        this.dotPaint = new Paint();
        this.dotPaint.setAntiAlias(true);
        // dotPaint switches between fill and stroke inside drawDot, so no style is set here.
        this.dotPaint.setStrokeWidth(this.dotStrokeWidth);
        // Линии графика
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(this.lineWidth);
        // Градиентные линии графика
        this.gradientPaint = new Paint();
        this.gradientPaint.setAntiAlias(true);
        // Its shader is replaced by drawGradientSegment for every gradient segment.
        this.gradientPaint.setStrokeWidth(this.lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs whatever the measure mode, so the view fills what its
        // parent offers.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
        this.height = height;
        this.width = width;
    }

    /**
     * Формирует и возвращает вспомогательное поле, в рамках которого будет расположено поле значений.
     * Оно нужно для того, чтобы точки значений, которые находятся на границе, не рисовались
     * частично.
     */
    private Rect getWorkRect() {
        // Padding is the dot radius plus its stroke, each rounded to the nearest pixel, so 16 and
        // 6 give 22. The Rect keeps the lower screen edge (height - padding) in top and 2 *
        // padding in bottom, so values rise by subtracting from top; a 1080x600 view gives (22,
        // 578, 1058, 44).
        int padding = (int) (Math.floor(this.dotRadius + 0.5f) + Math.floor(this.dotStrokeWidth + 0.5f));
        return new Rect(padding, this.height - padding, this.width - padding, padding * 2);
    }

    /**
     * Because top holds the lower edge, subtracting from it raises the bottom of the plotted area;
     * onDraw uses this to leave room for the Y labels on the left and the X axis below.
     */
    private Rect adjustRect(Rect rect, int left, int top, int right, int bottom) {
        return new Rect(rect.left + left, rect.top - top, rect.right - right, rect.bottom + bottom);
    }

    /**
     * Возвращает высоту вспомогательного поля рядом с осью X
     */
    private int getXAxisHeight() {
        int result = 0;
        if (this.valueXOrientation == 1) {
            // For vertical labels the width of a sample time text stands for the label height, and
            // the compound += truncates the float sum.
            result += (int) tickLength + xLabelPaint.measureText("00:00");
        } else {
            // Horizontal labels need half a tick plus the height of the sample time text.
            result += tickLength / 2f;
            Rect textBounds = new Rect();
            final String text = "00:00";
            xLabelPaint.getTextBounds(text, 0, text.length(), textBounds);
            result += textBounds.height();
        }
        return result;
    }

    /**
     * Возвращает размер вспомогательного поля рядом с левой осью Y
     */
    private int getYAxisWidth() {
        int result = 0;
        // Sized for the text of maxValueY, taken as the widest Y label.
        String maxValueText = Integer.toString(this.maxValueY);
        result += yLabelPaint.measureText(maxValueText);
        return result;
    }

    /**
     * Spacing that puts the first and last points on the area edges: 1000 pixels and 4 points give
     * 1000 / 3 = 333 by integer division, and fewer than two points give 0.
     */
    private int getXStep(int width) {
        int result = 0;
        int k = this.points.size() - 1;
        if (k > 0) {
            result = (int) Math.floor(width / k);
        }
        return result;
    }

    /**
     * Возвращает ширину слота.
     */
    private int getSlotWidth(int width) {
        // Width shared equally by every point, rounded: 1000 pixels and 4 points give 250. The
        // axis labels use this, while the points use getXStep.
        int result = 0;
        int k = this.points.size();
        if (k > 0) {
            result = (int) Math.floor(width / (float)k + 0.5f);
        }
        return result;
    }

    private int scaleY(int height) {
        int result = 0;
        if (this.maxValueY > 0) {
            // Pixels per unit of Y by integer division, so 450 pixels for the range 0..9 give 50.
            // Equal bounds map the whole height to one unit, and a maxValueY of zero or below
            // gives 0, which puts every point on the lower edge.
            result = this.maxValueY == this.minValueY ? height : height / (this.maxValueY - this.minValueY);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without points nothing is drawn, not even the axes; drawAxes also needs at least one
        // label.
        if (this.points == null || this.points.size() == 0) {
            return;
        }
        // Поле, в рамках которого будет вестись отрисовка
        Rect workRect = getWorkRect();
        // Высота вспомогательного поля рядом с осью Х
        int xAxisHeight = getXAxisHeight();
        // Отступ поля значений от нижнего края
        int xAxisOffset = xAxisHeight + (this.valueXOrientation == 1 ? xAxisHeight / 2 : xAxisHeight);
        // Ширина вспомогательного поля рядом с осью Y
        int yAxisWidth = getYAxisWidth();
        // The Y label margin gets an extra half of the text width as a gap. xAxisOffset above is
        // the X axis strip plus half of it again for vertical labels, or twice it for horizontal
        // ones.
        yAxisWidth = (int) (yAxisWidth + yAxisWidth / 2f);
        // Поле, в рамках которого будут рисоваться линии по оси Y и сами значения
        Rect valueRect = adjustRect(workRect, yAxisWidth, xAxisOffset, 0, 0);
        // Шаг по оси X
        int xStep = getXStep(valueRect.right - valueRect.left);
        // Масштаб по оси Y
        int scaleY = scaleY(valueRect.top - valueRect.bottom);
        // Оси
        drawAxes(canvas, workRect, xAxisHeight, xAxisOffset, yAxisWidth, scaleY);
        // x starts at valueRect.left, and y is measured up from valueRect.top by scaleY pixels per
        // unit above minValueY.
        int x = valueRect.left;
        int y = 0;
        int px = 0;
        int py = 0;
        int prevColor = 0;
        int pointCount = this.points.size();
        for (int i = 0; i < pointCount; i++) {
            GraphPoint point = this.points.get(i);
            x = valueRect.left + i * xStep;
            y = valueRect.top - (point.getValue() - this.minValueY) * scaleY;
            int color = point.getColor();
            // Линия, соединяющая точки
            if (i > 0) {
                // Each segment runs from the previous point to this one, and the previous dot is
                // then drawn over it, so lines never cover dots; a change of color draws a
                // gradient between the two colors.
                if (prevColor == color) {
                    drawSegment(canvas, px, py, x, y, prevColor);
                } else {
                    drawGradientSegment(canvas, px, py, x, y, prevColor, color);
                }
                drawDot(canvas, px, py, prevColor);
            }
            // Последняя точка
            if (i == pointCount - 1) {
                // The last point has no outgoing segment, so its dot is drawn here.
                drawDot(canvas, x, y, color);
            }
            px = x;
            py = y;
            prevColor = color;
        }
    }

    /**
     * Draws a horizontal grid line and a colored label for every integer from minValueY to
     * maxValueY, then the X axis split into pieces, with marks and labels on every other point.
     */
    private void drawAxes(Canvas canvas, Rect workRect, int xAxisHeight, int xAxisOffset, int yAxisWidth, int scaleY) {
        String maxValueYText = Integer.toString(this.maxValueY);
        Rect textRect = new Rect();
        yLabelPaint.getTextBounds(maxValueYText, 0, maxValueYText.length(), textRect);
        // Every Y label is centered on its line by half the height of the maxValueY text.
        final float accentYLabelHeight = textRect.height();
        // Данные по оси Y и горизонтальные линии сетки
        int x1 = workRect.left + yAxisWidth, x2 = workRect.right, y, color;
        for (int i = this.minValueY; i <= this.maxValueY; i++) {
            // Lands on the same row as points of value i in onDraw, since valueRect.top is
            // workRect.top minus xAxisOffset.
            y = workRect.top - (i - this.minValueY ) * scaleY - xAxisOffset;
            // Цвет линии
            if (this.yColorCache.containsKey(i)) {
                color = this.yColorCache.get(i);
            } else {
                // Colors not supplied by any point are fetched once and kept in yColorCache, so
                // later redraws reuse them.
                color = Utils.getKpColor(this.context, i);
                this.yColorCache.put(i, color);
            }
            yLabelPaint.setColor(color);
            canvas.drawText(Integer.toString(i), workRect.left, y + accentYLabelHeight / 2, yLabelPaint);
            canvas.drawLine(x1, y, x2, y, this.gridPaint);
        }
        // Рисуем ось X
        // Данные по оси X
        int x = workRect.left + yAxisWidth + (int)this.axisStrokeWidth / 2;
        int width = workRect.right - x;
        int step = getSlotWidth(width);
        // Последняя подпись по оси X, по ней определяется высота текста
        String accentXLabel = xLabels.get(xLabels.size() - 1);
        Rect accentXLabelRect = new Rect();
        xLabelPaint.getTextBounds(accentXLabel, 0, accentXLabel.length(), accentXLabelRect);
        final int accentXLabelHeight = accentXLabelRect.height();
        int length = this.points.size();
        // The axis line is broken at every breakInterval-th point, so 24 points give breaks at 8
        // and 16; fewer than 3 points give 0 and no breaks, leaving one line to the end.
        final int breakInterval = length / 3;
        Path path = null;
        if (this.valueXOrientation == 1) {
            path = new Path();
        }
        int y2 = workRect.top - xAxisHeight;
        int prevX = x, presX;
        for (int i = 0; i < length; i++) {
            presX = x + i * step;
            if ((i > 0 && breakInterval > 0 && i % breakInterval == 0) || i == length - 1) {
                // The last piece runs to the right edge. Other pieces stop a short tick before the
                // break point, or half of one for horizontal labels, leaving a gap, and the break
                // point itself moves right by half an axis stroke.
                if (i == length - 1) {
                    drawHorizontalLine(canvas, prevX, x + width, y2);
                } else {
                    presX = (int) (presX + this.axisStrokeWidth / 2f);
                    drawHorizontalLine(canvas, prevX, presX - (this.valueXOrientation == 1 ? (int) this.tickLengthShort : (int) this.tickLengthShort / 2), y2);
                }
                // prevX now equals presX, which the mark test below uses to recognise the break
                // point.
                prevX = presX;
            }
            // Only even indices get a mark and a label, which keeps labels from crowding.
            if (i % 2 == 0) {
                // Break points and the first point get a full tick in axis paint, the rest a
                // shorter grid mark.
                if (prevX == presX) {
                    drawTick(canvas, presX, y2);
                } else {
                    drawGridLine(canvas, presX, y2);
                }
                String xLabel = xLabels.get(i);
                if (this.valueXOrientation == 1) {
                    // The reused path runs from the bottom edge up to the end of the tick; the
                    // label is drawn along it and shifted by half its height to center it on that
                    // line.
                    path.reset();
                    path.setLastPoint(presX, workRect.top);
                    path.lineTo(presX, y2 + tickLength);
                    canvas.drawTextOnPath(xLabel, path, 0, accentXLabelHeight / 2f, xLabelPaint);
                } else {
                    // Horizontal labels sit on the bottom edge, one axis stroke right of their
                    // mark.
                    canvas.drawText(xLabel, presX + this.axisStrokeWidth, workRect.top, xLabelPaint);
                }
            }
        }
    }

    private void drawHorizontalLine(Canvas canvas, int x1, int x2, int y) {
        canvas.drawLine(x1, y, x2, y, this.axisPaint);
    }

    private void drawTick(Canvas canvas, int x, int y) {
        // Starts half an axis stroke above the axis so the tick overlaps it, then extends downward
        // by tickLength.
        y -= (int) this.axisStrokeWidth / 2;
        canvas.drawLine(x, y, x, y + this.tickLength, this.axisPaint);
    }

    private void drawGridLine(Canvas canvas, int x, int y) {
        y -= (int) this.axisStrokeWidth / 2;
        canvas.drawLine(x, y, x, y + this.tickLengthShort, this.gridPaint);
    }

    private void drawDot(Canvas canvas, int x, int y, int color) {
        // A color of 0 skips the dot entirely.
        if (color != 0) {
            // The dot is filled in dotColor, then outlined in the point's color.
            this.dotPaint.setStyle(Style.FILL);
            this.dotPaint.setColor(this.dotColor);
            canvas.drawCircle(x, y, this.dotRadius, this.dotPaint);
            this.dotPaint.setStyle(Style.STROKE);
            this.dotPaint.setColor(color);
            canvas.drawCircle(x, y, this.dotRadius, this.dotPaint);
        }
    }

    private void drawSegment(Canvas canvas, int x1, int y1, int x2, int y2, int color) {
        this.linePaint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, this.linePaint);
    }

    private void drawGradientSegment(Canvas canvas, int x1, int y1, int x2, int y2, int color1, int color2) {
        // A new shader is built on each call and clamped, so the gradient runs exactly from one
        // endpoint's color to the other's.
        Shader shader = new LinearGradient(x1, y1, x2, y2, color1, color2, Shader.TileMode.CLAMP);
        this.gradientPaint.setShader(shader);
        canvas.drawLine(x1, y1, x2, y2, this.gradientPaint);
    }

}
