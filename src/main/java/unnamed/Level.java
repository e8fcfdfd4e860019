/*
 * Plain holder for one level's time, target score and number, as built by Main.loadLevel, plus two
 * static image helpers that other screens use. createColorImage makes a solid image in one ARGB
 * colour. scaleImage resizes any image to an exact size with bilinear interpolation in 16.16
 * fixed-point integer math.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** описатель уровня */
public class Level {
	
	public int time;			//время на уровень
	public int targetScore;		//цель уровня
	public int levelNumber;		//номер уровня
        
        public Level() {}
        
        /**создаёт изображение заданного цвета и размера **/
        public static Image createColorImage(int width, int height, int blend){
            // blend is a full ARGB value; its alpha is kept because the image is created with
            // alpha processing on.
            int []data = new int[width*height];

            //заполняем массив пикселями
            for(int i = 0; i < data.length; i++) {
                data[i] = blend;
            }

                //создаём объект Image
            return Image.createRGBImage(data, width, height, true);
        }
        
    /** масштабировать изображение до заданных размеров (билинейная интерполяция в фиксированной точке 16.16) */
    public static Image scaleImage(Image source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            // An image already at the requested size is returned as the same object.
            return source;
        }
        int[] sourceArray = new int[source.getWidth() * source.getHeight()];
        source.getRGB(sourceArray, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        int[] resultArray = new int[width * height];
        int A, resultR, resultG, resultB;
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        try {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    //координаты в исходном изображении
                    int fx = (x << 16) / width * srcWidth;
                    int fy = (y << 16) / height * srcHeight;
                    int sx = fx >>> 16;
                    int sy = fy >>> 16;
                    int dx = fx & 0xffff;
                    int dy = fy & 0xffff;
                    //индексы четырёх соседних пикселей
                    int topLeft = sx + sy * srcWidth;
                    int bottomRight = topLeft;
                    int bottomLeft = topLeft;
                    int topRight = topLeft;
                    // On the last column or row the neighbour index stays on the same pixel, so
                    // edges blend with themselves and never read past the array.
                    if (sx < srcWidth - 1) {
                        topRight++;
                        bottomRight++;
                    }
                    if (sy < srcHeight - 1) {
                        bottomLeft += srcWidth;
                        bottomRight += srcWidth;
                    }

                    // Each channel is blended across with weights 65535 − dx and dx, shifted back
                    // by 16, then blended down with dy the same way; alpha uses >>> 24 so its top
                    // bit does not go negative.
                    A = ((((sourceArray[topLeft] >>> 24) * (65535 - dx) + (sourceArray[topRight] >>> 24) * dx) >>> 16) * (65535 - dy)
                            + (((sourceArray[bottomLeft] >>> 24) * (65535 - dx) + (sourceArray[bottomRight] >>> 24) * dx) >>> 16) * dy) >>> 16;
                    resultR = ((((sourceArray[topLeft] >> 16 & 0xff) * (65535 - dx) + (sourceArray[topRight] >> 16 & 0xff) * dx) >>> 16) * (65535 - dy)
                            + (((sourceArray[bottomLeft] >> 16 & 0xff) * (65535 - dx) + (sourceArray[bottomRight] >> 16 & 0xff) * dx) >>> 16) * dy) >>> 16;
                    resultG = ((((sourceArray[topLeft] >> 8 & 0xff) * (65535 - dx) + (sourceArray[topRight] >> 8 & 0xff) * dx) >>> 16) * (65535 - dy)
                            + (((sourceArray[bottomLeft] >> 8 & 0xff) * (65535 - dx) + (sourceArray[bottomRight] >> 8 & 0xff) * dx) >>> 16) * dy) >>> 16;
                    resultB = ((((sourceArray[topLeft] & 0xff) * (65535 - dx) + (sourceArray[topRight] & 0xff) * dx) >>> 16) * (65535 - dy)
                            + (((sourceArray[bottomLeft] & 0xff) * (65535 - dx) + (sourceArray[bottomRight] & 0xff) * dx) >>> 16) * dy) >>> 16;
                    resultArray[x + y * width] = (A << 24) | (resultR << 16) | (resultG << 8) | resultB;
                }

            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return Image.createRGBImage(resultArray, width, height, true);
    }
	
	
        public Level(int time, int targetScore, int levelNumber) {
            this.time = time;
            this.targetScore = targetScore;
            this.levelNumber = levelNumber;
	}

	

}
