/*
 * Full-screen canvas that plays one level at a time of a diamond-matching game on a GameBoard. The
 * constructor reads texts from the app's game text and tuning values from its settings, loads
 * scaled diamond sprites, places the board and prebuilds one background image. startGame launches
 * a thread that runs run() about every 50 ms: it spends the timer, applies the key and touch input
 * that the event handlers leave in lastKey, pressed and touch, and turns matches into score and
 * time bonuses. Then it asks for a repaint, and paint picks the playing, won, lost or paused view.
 * stopGame joins that thread before any level change, so board and timer are replaced only while
 * no tick is running.
 */
package unnamed;

import diamond.Main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** игровой холст, на котором происходит вся игра */

public final class GameScreen extends Canvas implements Runnable {
    
    private Main app;
    private String scoreLabel;			//текст: набрано очков
    private String loseText;			//текст: проигрыш
    private String winText;				//текст: победа
    private String needText;
    private String gameOverText;        //текст: игра окончена
    
    private Level level;				//описатель текущего уровня
    

    //игровой цикл
    private Thread thread = null;    			//игровой поток
    /**
     * Written by the event thread and read by the game loop; clearing it ends run() after its
     * current tick, and paint draws the pause overlay while it is false.
     */
    private boolean running = false; 			//работает ли игровой цикл?
    
    private final int width;
    private final int height;
    
    private KeyCodes keys = new KeyCodes(this);
    /**
     * Set by keyPressed and cleared by keyReleased or by the loop once a move has used it, so
     * holding a key moves the cursor only once.
     */
    private int lastKey = 0;
    /**
     * Set on each touch and cleared by the loop after it has moved the cursor to the touched cell,
     * so that jump happens once per touch.
     */
    private boolean pressed = false;
    /**
     * lastPoint keeps the press position, while dragStart follows the finger through
     * pointerDragged; the loop compares their cells to detect a drag.
     */
    private PointerState touch = new PointerState();
    
    private int squareColor;
    private int lineColor;
    
    private int buttonSize;					//высота кнопки
    
    //ресурсы игры
    private Image background;				//фоновая картинка уровня

    //звуки
    private Sound blastSound;
    private Sound selectSound;
    private Sound lightningSound;
    private Sound winSound;    
    
    //игровое поле
    private ProgressBar timer;				//таймер на игровой процесс
    private int score;						//набранно очков
    private GameBoard board;				//игровое поле
    private int boardX, boardY;				//координаты игрового поля на экране
    
    private int[] scoreBonus;				//бонусы к очкам
    private int[] timeBonus;				//бонус к времени
    
    
    public GameScreen(Main m, Level level) {
        setFullScreenMode(true);
        width  = getWidth();
        height = getHeight();
        app = m;
        this.level = level;
	
        try {
            ConfigFile gameText = m.getGameText();
            ConfigFile setting = m.getSetting();
            //текстовые строки
            scoreLabel = gameText.getString("SCORE");
            loseText = gameText.getString("YOULOSE");
            winText = gameText.getString("YOUWIN");
            needText = gameText.getString("NEED");
            gameOverText = gameText.getString("GAMEOVER");
            
            // Number of diamond kinds; each kind needs its three images named
            // diamond_<n>_a/_s/_b.png, numbered from 1.
            int DIAMONDS = setting.getInt("DIAMONDS");

            //бонусы к очкам
            scoreBonus = SpriteSheet.splitInts( setting.getString("ADD_SCORE"), ',');
            // Comma-separated lists indexed by matched cells minus three; see calcBonus.
            timeBonus = SpriteSheet.splitInts( setting.getString("ADD_TIME"), ',');

            //цвета
            squareColor = setting.getHex("SQUARE_COLOR");
            lineColor = setting.getHex("BIGLINE_COLOR");

            //кнопки
            buttonSize = (int) (height / 10.666f);

            //спрайты
            float scale = Math.min(width, height) / 240f;
            SpriteSheet[] diamondSprite = new SpriteSheet[DIAMONDS];
            SpriteSheet[] smallDiamond = new SpriteSheet[DIAMONDS];
            SpriteSheet[] biggerDiamond = new SpriteSheet[DIAMONDS];

            for (int i = 0; i < DIAMONDS; i++) {
                diamondSprite[i] = loadSprite("/diamond_" + (i + 1) + "_a.png", scale, 5);
                smallDiamond[i] = loadSprite("/diamond_" + (i + 1) + "_s.png", scale, 4);
                biggerDiamond[i] = loadSprite("/diamond_" + (i + 1) + "_b.png", scale, 6);
            }

            board = new GameBoard(diamondSprite, smallDiamond, biggerDiamond);

            //молния
            int LIGHTNINGS = setting.getInt("LIGHTNINGS");
            // The strip is board-wide and LIGHTNINGS cells tall, so each of the sheet's LIGHTNINGS
            // rows is one cell high.
            Image img = Level.scaleImage(Image.createImage("/lightning.png"), board.boardWidth, board.cellHeight * LIGHTNINGS);
            board.setEffectImage(new SpriteSheet(img, 1, LIGHTNINGS));

            // The board is first centred on the whole screen.
            boardX = width / 2 - board.boardWidth / 2;
            boardY = height / 2 - board.boardHeight / 2;

            //если кнопка управления выходит за границы
            if (boardY + board.boardHeight > height - buttonSize) {
                // If the board would overlap the bottom button strip, it is centred in the space
                // above it instead: with height 320, buttonSize 30 and a 280-pixel board, 20
                // becomes 145 - 140 = 5.
                boardY = (height - buttonSize) / 2 - board.boardHeight / 2;
            }
            if (boardY < 0) {
                // A board taller than the space is pinned to the top edge.
                boardY = 0;
            }

            //сделать текущим
            setLevel(level);

            buildBackground();

            // Sounds are loaded only if sound is on when the screen is built; otherwise all four
            // stay null and every play site checks for null.
            if (m.getSound()) {
                blastSound = new Sound("/blast.wav");
                selectSound = new Sound("/select.wav");
                lightningSound = new Sound("/lightning.wav");
                winSound = new Sound("/win.wav");
            }        
          
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
}

/** загрузить спрайт */
    private static SpriteSheet loadSprite(String file, float scale, int columns) throws IOException {
        // The second SpriteSheet argument is the column count, with one row.
        Image image = Image.createImage(file);
        return new SpriteSheet(Level.scaleImage(image, (int) (image.getWidth() * scale),
                (int) (image.getHeight() * scale)), columns, 1);
    }

    /** загрузить фоновое изображение */
    public static Image loadBackground(int n, int width, int height) throws IOException {
        String name;
        // Numbers below 10 get a leading zero, so level 3 loads "/back_03.png" and level 12 loads
        // "/back_12.png".
        if (n >= 10) {
            name = "/back_" + n + ".png";
        } else {
            name = "/back_0" + n + ".png";
        }
        return Level.scaleImage(Image.createImage(name), width, height);
    }
    
    /** освободить все ресурсы */
    private void releaseResources() {
        //фон
        background = null;
        //игровое поле
        board.release();
        // The screen cannot paint or run after this, so it is called only on the way back to the
        // main menu.
        board = null;
        //звуки
        if (blastSound != null) {
            // All four sounds are created together, so testing blastSound alone covers the others.
            try {
                blastSound.release();
                blastSound = null;
                selectSound.release();
                selectSound = null;
                lightningSound.release();
                lightningSound = null;
                winSound.release();
                winSound = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }    
    }

    /** сделать указанный уровень текущим */
    private void setLevel(Level level) {
        // Every level starts with zero score and a timer filled with that level's time.
        this.level = level;
            //обновляем игровые параметры
        score = 0;
        timer = new ProgressBar(level.time);
    }

    /** создать буфер с изображением фона */
    private void buildBackground() {
        try {
            // The old image is dropped before the new one is allocated to lower peak memory.
            background = null;
            Image buffer = Image.createImage(width, height);
            Graphics g = buffer.getGraphics();
            g.drawImage(loadBackground(level.levelNumber, width, height), 0, 0, 0);
            //фон для игрового поля
            Image back = Level.createColorImage(board.cellWidth, board.cellHeight, squareColor);
            // These locals hide the screen fields, which is why the strips and icons below use
            // this.width and this.height.
            int x = boardX, y = boardY, width = board.boardWidth, height = board.boardHeight;
            int w = back.getWidth(), h = back.getHeight();
            boolean shifted = false;
            for (int y1 = 0; y1 < height; y1 += h) {
                // Rows alternate their start between w and 0 and step by two cells, which gives a
                // checkerboard: with w = 30, row 0 fills x = 30, 90, 150…, row 1 fills x = 0, 60,
                // 120….
                shifted = !shifted;
                for (int x1 = shifted ? w : 0; x1 < width; x1 += 2 * w) {
                    g.drawImage(back, x + x1, y + y1, 0);
                }
            }
            //панели с кнопками
            Image line = Level.createColorImage(this.width, buttonSize, lineColor);
            g.drawImage(line, 0, 0, Graphics.LEFT | Graphics.TOP);
            // A BOTTOM anchor at y = height puts the second strip flush with the bottom edge.
            g.drawImage(line, 0, this.height, Graphics.LEFT | Graphics.BOTTOM);
            //иконки с назначением кнопок
            int s = buttonSize - 4;
            Image pause = Level.scaleImage(Image.createImage("/pause.png"), s, s);
            Image exit = Level.scaleImage(Image.createImage("/exit.png"), s, s);
            g.drawImage(exit, 2, this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(pause, this.width - 2, this.height - 2, Graphics.RIGHT | Graphics.BOTTOM);
            //создаём неизменяемый финальный вариант
            background = Image.createImage(buffer);
            System.gc();
	} catch (Exception e) {
            e.printStackTrace();
	}
    }
    
    /** начать игровой уровень заново */
    private void restartLevel() {
        // The loop must end before the timer and board are replaced under it; startGame then
        // starts a new thread.
        stopGame(true);
        score = 0;
        timer = new ProgressBar(level.time);
        board.reset();
        startGame();
    }

    /** перейти на следующий уровень */
    private void nextLevel() {
        try {
            stopGame(true);
            //загружаем следующий уровень
            Level next = app.loadLevel(level.levelNumber + 1);
            //если текущий уровень достигнут впервые (после последнего тоже, чтобы галерея его показала)
            if (app.getAvailableLevels() < level.levelNumber + 1) {
                // The count is raised even when no next level exists, so reaching the end also
                // unlocks the last level.
                app.setAvailableLevel(level.levelNumber + 1);
            }
            if (next == null) {
                //нет больше уровней, возврат в главное меню
                releaseResources();
                app.setCurrent(new MainMenu(app));
                return;
            }
            setLevel(next);
            // The background is rebuilt because run() swaps it for the plain level picture when a
            // level is won.
            buildBackground();
            board.reset();
            startGame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** воспроизведение звука выбора */
    private void playSelectSound() {
        if (selectSound != null) {
            selectSound.play();
        }
    }
    
    /** достиг ли игрок необходимого количества очков */
    private boolean isTargetReached() {
        if (score >= level.targetScore) {
            return true;
        }
        return false;
    }
    
    /** завершен ли уровень */
    private boolean isFinished() {
        // Reaching the target ends the level even with time left; paint, keyPressed,
        // pointerPressed and run all use this test.
        if (timer.isExhausted() || isTargetReached()) {
            return true;
        }
        return false;
    }
    
    /** перерисовать экран */
    private void refreshScreen() {
        // The pending paint is flushed before another is queued, so the pause overlay shows right
        // after stopGame.
        serviceRepaints(); //вызвать отрисовку экрана
        repaint();
    }

    
    /** перерисовка холста */
    protected final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        BitmapFont font = app.getFont();
        font.setRow(1);
        // Branch order matters: a level that is both out of time and on target shows the won view.
        if (!isFinished()) {
            g.drawImage(background, 0, 0, 0);
            board.paint(g, boardX, boardY);
            //отображаем таймер и количество очков
            int py = buttonSize / 2 - font.getLineHeight() / 2;
            if (py < 0) {
                py = 0;
            }
            timer.draw(g, 2, py, width / 2, 8);
            font.drawString(g, scoreLabel + " " + score, width - 2, py,
                    Graphics.RIGHT | Graphics.TOP);
            //изображения бонусов и всё такое
            FloatingTextPool.drawAll(g, font);
        } else if (isTargetReached()) {
            g.drawImage(background, 0, 0, 0);
            board.paint(g, boardX, boardY);
            // The result message is drawn only while board.isEmpty() is false; keyPressed and
            // pointerPressed advance only once it is true.
            if (!board.isEmpty()) {
                // No level after this one shows the game-over text instead of the win text.
                if (app.getLevelsCount() < level.levelNumber + 1) {
                    font.drawString(g, gameOverText, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                    font.drawString(g, scoreLabel + " " + score, width / 2, height / 2 + font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
                } else {
                    font.drawString(g, winText, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                    font.drawString(g, scoreLabel + " " + score, width / 2, height / 2 + font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else {
            // The lost view clears to black instead of drawing the background.
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            board.paint(g, boardX, boardY);
            font.drawString(g, loseText, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
            font.drawString(g, scoreLabel + " " + score, width / 2, height / 2 + font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
            font.drawString(g, needText + " " + level.targetScore, width / 2, height / 2 + 2 * font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        //пауза
        if (!running) {
            g.setClip(0, 0, width, height);
            g.setColor(0);
            // Every second row gets a black line as the paused look.
            for (int y = 0; y < height; y += 2) {
                g.drawLine(0, y, width, y);
            }
        }
    }
    
    
    //-------------------------------------------------- события от клавиш ----------------------------------------------
    
    /** событие, возникающее при нажатии на клавишу на устройстве */
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        //если уровень завершён
        if (isFinished()) {
            // Input after the level ends is ignored until board.isEmpty() is true, then it either
            // advances or replays.
            if (board.isEmpty()) { //если анимация завершена
                if (isTargetReached()) { //цель достигнута - следующий уровень
                    nextLevel();
                } else { //цель не достигнута - заново
                    restartLevel();
                }
            }
        } else { //игра ещё не завершена
            //обработка нажатий на кнопки
            if (lastKey == keys.keyClear) {
                if (running) {
                    stopGame(true);
                    refreshScreen();		//заглушка для перерисовки экрана
                } else {
                    startGame();
                }
            }
            //обработка нажатий на кнопки
            if (lastKey == keys.keySoftRight) {
                //остановить игру и вернуться в меню
                stopGame(true);
                // The loop is already stopped, so resources can be freed before leaving.
                releaseResources();
                app.setCurrent(new MainMenu(app));
            }
        }
    }
    
    /** событие, возникающее при отпускании клавиши */
    public final void keyReleased(int keyCode) {
        //для обработки однократных нажатий
        lastKey = 0;
    }
    
    
    
    //------------------------------------------------- события с устройствами указания точки -------------------------------
    
    /** событие, возникающее при нажатии на сенсорный экран */
    protected final void pointerPressed(int x, int y) {
        if (!isFinished()) {
            // The left area maps to the exit key and the right area to pause, matching the icons
            // drawn in buildBackground.
            if (MenuCanvas.isLeftSoftKeyArea(x, y, width, height)) {
                keyPressed(keys.keySoftRight);
            }
            if (MenuCanvas.isRightSoftKeyArea(x, y, width, height)) {
                keyPressed(keys.keyClear);
            }
        }
        touch.pressed = true;
        pressed = true;
        touch.lastPoint.setPosition(x, y);
        touch.dragStart.setPosition(x, y);
        // Tested after the press is recorded, so a finished level is left by a single touch.
        if (isFinished() && board.isEmpty()) {
            if (isTargetReached()) {
                nextLevel();
            } else {
                restartLevel();
            }
        }
    }
    
    /** событие, возникающее при отпускании сенсорного экрана */
    protected final void pointerReleased(int x, int y) {
        touch.pressed = false;
        touch.lastPoint.setPosition(x, y);
        touch.dragStart.setPosition(x, y);
    }
    
    /** событие, возникающее при перемещении пальца по сенсорному экрану */
    protected final void pointerDragged(int x, int y) {
        touch.dragStart.setPosition(x, y);
    }

    
    //------------------------------------------------ основной игровой цикл ------------------------------------------
    
    /** время бонуса */
    private int getTimeBonus(int v) {
        // Same rule as the score bonus, read from the time list.
        return calcBonus(v, timeBonus);
    }

    /** бонус */
    private static int calcBonus(int count, int[] bonuses) {
        // Three cells is the smallest match and uses index 0; a smaller count gives no bonus.
        count -= 3;
        if (count < 0) {
            return 0;
        }
        int s = 0;
        while (count >= 0) {
            // Counts past the list reuse its last value, and each further full list length adds
            // another round: with {10, 20, 30}, 5 cells give 30 and 7 cells give 30 + 20 = 50.
            s += bonuses[count < bonuses.length ? count : bonuses.length - 1];
            count -= bonuses.length;
        }
        return s;
    }
    
    
    public final void run() {
        while (running) {
            try {
                long time = System.currentTimeMillis();
                    //отсчёт времени
                timer.spend();
                if(!isFinished()) { //уровень ещё идёт
                    //обработка нажатий на кнопки
                    if (lastKey == KEY_NUM2 || lastKey == keys.keyUp) {
                        board.moveUp();
                        lastKey = 0;
                    }
                    if (lastKey == KEY_NUM8 || lastKey == keys.keyDown) {
                        board.moveDown();
                        lastKey = 0;
                    }
                    if (lastKey == KEY_NUM4 || lastKey == keys.keyLeft) {
                        board.moveLeft();
                        lastKey = 0;
                    }
                    if (lastKey == KEY_NUM6 || lastKey == keys.keyRight) {
                        board.moveRight();
                        lastKey = 0;
                    }
                    if (lastKey == KEY_NUM5 || lastKey == keys.keySoftLeft) {
                        board.toggleSelect();
                        if (board.isSelecting()) {
                            playSelectSound();
                        }
                        lastKey = 0;
                    }
                    //обработка нажатий на сенсорном экране
                    if (touch.pressed) {
                        if (pressed) {
                            pressed = false;
                            Point oldPos = new Point(board.getCursor());
                            // A new touch moves the cursor to the touched cell; the select sound
                            // plays only if the cell changed.
                            Point newPos = board.cellAt(touch.lastPoint.x, touch.lastPoint.y, boardX, boardY);
                            board.setCursor(newPos.x, newPos.y);
                            if (!oldPos.samePosition(board.getCursor())) {
                                playSelectSound();
                            }
                        }
                        if (board.isSelecting()) {
                            if (!board.cellAt(touch.lastPoint.x, touch.lastPoint.y, boardX, boardY).samePosition(
                                    board.cellAt(touch.dragStart.x, touch.dragStart.y, boardX, boardY))) {
				// The larger axis picks the direction, with dx and dy measured from the press
				// point to the finger's current point: a drag 40 pixels right and 10 down moves
				// right.
				int dx = touch.dragStart.x - touch.lastPoint.x, dy = touch.dragStart.y - touch.lastPoint.y;
                                if (Math.abs(dx) > Math.abs(dy)) {
                                    if (dx > 0) {
                                        board.moveRight();
                                    } else {
                                        board.moveLeft();
                                    }
                                } else {
                                    if (dy > 0) {
                                        board.moveDown();
                                    } else {
                                        board.moveUp();
                                    }
                                }
                            }
                        }
                    }
                    // resolve returns the matched cell count, which drives the score, time bonus,
                    // vibration and sound below; 0 adds nothing.
                    int count = board.resolve();
                    int points = calcBonus(count, scoreBonus);
                    score += points;
                    //добавляем бонусы
                    if (points > 0) {
                        // The "+points" text starts at the left edge of the match cell, one cell
                        // height lower.
                        FloatingTextPool.spawn(boardX + board.getMatchPos().x * board.cellWidth, boardY + board.getMatchPos().y * board.cellHeight + board.cellHeight, "+" + points);
                    }
                    timer.addCapacity(getTimeBonus(count));
                    //вибрация, звуки
                    app.vibrate(count * 30);
                    // A match of more than three cells plays the blast sound, and a match of
                    // exactly three plays the lightning sound.
                    if (count > 3 && blastSound != null) {
                        blastSound.play();
                    }
                    if (count == 3 && lightningSound != null) {
                        lightningSound.play();
                    }
                    FloatingTextPool.updateAll();
                } else { //уровень завершён
                    // The board is unlocked only on the first finished tick, because lock()
                    // follows; so clearing the texts, swapping the background and playing the win
                    // sound happen once.
                    if (!board.isLocked()) {
                        FloatingTextPool.clear();
                        //достигнута цель уровня
                        if (isTargetReached()) {
                            try {
                                //перерисовываем фон с иллюстрацией
                                background = null;
                                // The won view shows the plain level picture without the
                                // checkerboard and strips.
                                background = loadBackground(level.levelNumber, width, height);
                                System.gc();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (winSound != null) {
                                winSound.play();
                            }
                        }
                    }
                    board.lock();
                    // The loop keeps calling resolve after the level ends, until the player
                    // leaves.
                    board.resolve();
                }
                // Only a repaint request: waiting here for the paint would hang while the event
                // thread waits in stopGame for this loop to end.
                repaint();
                // Each tick sleeps for what is left of 50 ms: a 12 ms tick sleeps 38 ms, and an
                // overrun still sleeps 1 ms.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - time)));
            } catch (Exception ex) {
                // An exception ends only the current tick; the loop continues while running is
                // true.
                System.gc();		//выполняем сборку мусора
                ex.printStackTrace();
            }
	}    
    }
    
    
    /** запустить игровой цикл **/
    public final void startGame() {
        // A second call while the loop runs only prints a message, so two threads never share the
        // board.
        if (!running) {
            running = true;
            thread = new Thread(this);
            thread.start();
        } else {
            System.out.println("GameScreen.start: поток уже запущен");
        }        
    }
    
    /** остановить игровой цикл **/
    private void stopGame(boolean wait) {
        //если поток работает.
        if (running) {
            try {
                running = false;
                // join waits for the current tick to finish, so this must run on the event thread
                // and never from run() itself.
                thread.join();
                thread = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }    
        } else {
            System.out.println("GameScreen.start: поток уже остановлен");
        }    
    }


}
