package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data.DataTeethViewTeethBoard;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

/**
 * Every instance draws and handles touches through one static board, so state set on one view
 * shows in all of them.
 */
public class TeethView extends View implements DataTeethViewTeethBoard.OnTeethViewBoardButtonListener {
    private final static String TAG_DEBUG = ".AppCore.customViews.TeethFormView.TeethView";

    /**
     * Интерфейс нажатия на кнопки внизу вью-рисунка.
     *
     */
    public interface OnTeethViewButtonClickedListener {
        /**
         * Событие нажатия на одну из кнопок вью-рисунка.
         *
         * @param value Значение зубной формулы отвечающее за нажатую кнопку.
         */
        void onClick(String value);
    }

    /**
     * Режим работы вью-рисунка "Редактирование".
     * То есть, возможно управление рисунком для изменения положения текущей зубной формулы.
     */
    public static final int MODE_EDIT = 1;

    /**
     * Режим работы вью-рисунка "Только просмотр"
     */
    public static final int MODE_VIEW = 2;

    /**
     * Доска зубной формулы, общая для всех экземпляров вью-рисунка.
     */
    private static  DataTeethViewTeethBoard teethBoard = new DataTeethViewTeethBoard();


    /**
     * Переменная, представляющая пустую заглушку вместо нулл.
     */
    private static OnTeethViewButtonClickedListener systemDummyListener = value -> {};

    /**
     * Переменная, представляющая подписчика на события нажатия на кнопки от вью-рисунка.
     */
    private OnTeethViewButtonClickedListener listener = systemDummyListener;

    /**
     * Переменная фиксирующая текущий режим.
     */
    private int current_mode = MODE_EDIT;


    /**
     * Базовый конструктор.
     *
     * @param context Контекст - в рамках которого работает вью.
     * @param attrs   Атрибуты - установленные в xml. В данный момент нет смысла в таких.
     */
    public TeethView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Метод конструирующий вью-рисунок пользовательского интерфейса в виджет и осуществляющий рисование на устройство.
     *
     * @param canvas Канват вью.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The board paints with the shared state. Nothing here is specific to this instance.
        teethBoard.draw(canvas);
    }

    /**
     * Метод обрабатывающий касания вью-рисунка и определяющий действие приложения на это.
     *
     * @param event Эвент действия.
     * @return True, если событие принято, False в остальных случаях.
     */
    @Override

    public boolean onTouchEvent(MotionEvent event) {
        // The board is initialized in onMeasure; until then touches get the default handling.
        if (teethBoard.isInitialized()) {
            if (current_mode == MODE_EDIT) {
                // Режим касания для доски: 0 - нажатие, 1 - перемещение, 2 - отпускание.
                switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
                    case MotionEvent.ACTION_DOWN:
                        // Redraw only when the board reports a change. Release below always
                        // redraws, so the pressed look clears.
                        if (teethBoard.touch(event.getX(), event.getY(), DataTeethViewTeethBoard.STATE_ACTION_DOWN))
                            this.invalidate();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (teethBoard.touch(event.getX(), event.getY(), DataTeethViewTeethBoard.STATE_ACTION_MOVE))
                            this.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        teethBoard.touch(event.getX(), event.getY(), DataTeethViewTeethBoard.STATE_ACTION_UP);
                        this.invalidate();
                        return true;
                    // Cancel runs the release step too, so the pressed state does not stay.
                    case MotionEvent.ACTION_CANCEL:
                        teethBoard.touch(event.getX(), event.getY(), DataTeethViewTeethBoard.STATE_ACTION_UP);
                        this.invalidate();
                        return true;
                }
            } else if (current_mode == MODE_VIEW) {
                return super.onTouchEvent(event);
            }
        }
        // Also reached in edit mode for actions outside the switch, such as extra pointers, and
        // for any mode value other than the two constants.
        return super.onTouchEvent(event);
    }

    /**
     * Обработчик события нажатия на кнопки.
     * Передает значение нажатой кнопки подписчику.
     *
     * @param button В зависимости от нажатой кнопки
     */
    @Override
    public void onButtonClicked(String button) {
        Log.d(TAG_DEBUG, "ButtonPressed");
        // Never null: a null listener is replaced by the empty one.
        listener.onClick(button);
    }

    /**
     * Метод принимающий зубную формулу и изменяющий текущую формулу вью-рисунка.
     *
     * @param value Зубная формула.
     */
    public void setSelectedTeeth(String value) {
        // The board applies the value when onMeasure initializes it, so a new measure pass and a
        // redraw are asked for.
        teethBoard.setParams(value);
        requestLayout();
        invalidate();
    }

    /**
     * Метод устанавливающий текущий тип протезирования по которому будет редактироваться рисунок.
     *
     * @param value Принимаемый тип протезирования
     */
    public void setTypeProsthesis(TypeProsthesis value) {
        teethBoard.setTypeProsthesis(value);
    }

    /**
     * Метод изменяющий текущий режим работы вью-рисунка.
     *
     * @param value Новый режим работы.
     */
    public void setViewMode(int value) {
        // Only MODE_EDIT passes touches to the board.
        current_mode = value;
    }

    /**
     * Метод предоставления доступа для установки подписчика на события нажатий на кнопки.
     *
     * @param listener можно сетить нул - обозначающий, что не хочет подписываться.
     */
    public void setOnTeethViewButtonClickedListener(OnTeethViewButtonClickedListener listener) {
        if (listener == null) {
            this.listener = systemDummyListener;
        } else {
            this.listener = listener;
        }
    }

    /**
     * Метод освобождающий занимаемые обоссобленным объектом ресурсы
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the subscriber and closes the shared board, which also affects any other instance
        // still attached.
        listener = systemDummyListener;
        teethBoard.closeTeethView();
    }

    /**
     * Метод переопределен, чтобы вью-рисунок сам устанавливал свои размеры от и до.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ширина вью-рисунка вычисляется из высоты.
        int height = getMeasuredHeight();
        // Width follows height whatever the width spec asks: height 1730 gives width 1000.
        setMeasuredDimension((int)(getMeasuredHeight()/1.73), height);
        // Called on every measure pass with the current height.
        teethBoard.initializeTeethBoard(height, getContext(), this);
    }
}
