/*
 * Lays out and draws a puzzle grid centred in a fixed-size view. loadMap reads the grid size,
 * per-cell edge codes, per-cell object codes and trigger rows from a data file, derives the map's
 * pixel origin and extent, then layoutFlares positions flare images around the map. paint draws
 * the cached background, cell edges, trigger sprite runs, short animations queued by the add*Tile
 * methods and, on maps under six columns, the flare border; paintObjects draws per-cell objects
 * separately. setTileSize must run before loadMap and bindSprites before painting, and each paint
 * call advances the sprite animations one step.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * The view size is the area the map is centred in and the clip that painting restores; tile
     * size and map data arrive later through setTileSize and loadMap.
     */
    public TileMap(int viewwidth, int viewheight)
    {
        animFrame = 0;
        viewWidth = viewwidth;
        viewHeight = viewheight;
    }

    /**
     * Picks one of three action-index pairs for the edge sprites: phase 4 reduces to 1 and gives 9
     * and 10. The values reach sprites 7 and 8 only when bindSprites runs afterwards.
     */
    public final void setFrameSet(int phase)
    {
        phase %= 3;
        frameSetA = (byte) (7 + phase * 2);
        frameSetB = (byte) (8 + phase * 2);
    }

    /**
     * Sizes are stored as bytes, so values above 127 wrap to negative; halves round down, so a
     * width of 25 gives 12.
     */
    public final void setTileSize(int width, int height)
    {
        tileWidth = (byte) width;
        tileHeight = (byte) height;
        halfTileWidth = (byte) (tileWidth >> 1);
        halfTileHeight = (byte) (tileHeight >> 1);
    }

    /**
     * Queues a one-shot animation at row y, column x (the third byte is its frame counter,
     * starting at 0) and clears that cell's object code so paintObjects stops drawing it.
     * objectGrid must already exist, which loadMap provides.
     */
    public final void addPathTile(byte y, byte x)
    {
        pathTiles = ResourceLoader.appendArray(pathTiles, new byte[] {y, x, 0});
        this.objectGrid[y][x] = 0;
    }

    /**
     * Like addPathTile, but plays sprite 16 and marks the cell with code 13, which paintObjects
     * does not draw.
     */
    public final void addDoorTile(byte y, byte x)
    {
        doorTiles = ResourceLoader.appendArray(doorTiles, new byte[] {y, x, 0});
        this.objectGrid[y][x] = 13;
    }

    /**
     * Plays sprite 17 and marks the cell with code 14, which paintObjects does not draw.
     */
    public final void addGateTile(byte y, byte x)
    {
        gateTiles = ResourceLoader.appendArray(gateTiles, new byte[] {y, x, 0});
        this.objectGrid[y][x] = 14;
    }

    /**
     * Plays sprite 18 and marks the cell with code 15, which paintObjects does not draw.
     */
    public final void addWallTile(byte y, byte x)
    {
        wallTiles = ResourceLoader.appendArray(wallTiles, new byte[] {y, x, 0});
        this.objectGrid[y][x] = 15;
    }

    /**
     * The array is kept by reference and later indexed up to 18, so painting needs at least 19
     * sprites. Sprites 7 and 8 draw the horizontal and vertical cell edges and take the action
     * indexes chosen by setFrameSet.
     */
    public final void bindSprites(Sprite[] sprites)
    {
        this.sprites = sprites;
        this.sprites[7].actionIndex = frameSetA;
        this.sprites[8].actionIndex = frameSetB;
        this.sprites[7].setLoopCount(30);
        this.sprites[8].setLoopCount(30);
        this.sprites[8].setLoopCounter( -15);
    }

    private void paintFlares(Graphics g)
    {
        try
        {
            // animFrame runs 1 to 21: calls 1-10 draw strip A, calls 11-20 strip B, and call 21
            // draws no strip and resets the counter to 0.
            animFrame++;
            if (this.sideFlares != null)
            {
                // Clips to a band from 14 pixels above to 14 pixels below the map, starting 14
                // pixels left of it.
                g.setClip(this.mapX - 14, this.mapY - 14, this.viewWidth, this.mapPixelHeight + 28);
                // Tiles the strip image down both sides, from 14 pixels above the map to 14 below,
                // stepping by the image height.
                for (int y = this.mapY - 14; y < this.mapY + this.mapPixelHeight + 14; y += tileImages[verticalStripFrameA].getHeight())
                {
                    if (this.animFrame <= 10)
                    {
                        g.drawImage(tileImages[verticalStripFrameA], this.mapX - 14, y, g.TOP | g.LEFT);
                        g.drawImage(tileImages[verticalStripFrameA], this.mapX + this.mapPixelWidth, y, g.TOP | g.LEFT);
                    }
                    else if (this.animFrame <= 20)
                    {
                        g.drawImage(this.tileImages[verticalStripFrameB], this.mapX - 14, y, g.TOP | g.LEFT);
                        g.drawImage(this.tileImages[verticalStripFrameB], this.mapX + this.mapPixelWidth, y, g.TOP | g.LEFT);
                    }
                }

                g.drawImage(this.tileImages[topCornerFrame], this.mapX - 14, this.mapY - 14, g.TOP | g.LEFT);
                g.drawImage(this.tileImages[topCornerFrame], this.mapX + this.mapPixelWidth, this.mapY - 14, g.TOP | g.LEFT);

                g.drawImage(this.tileImages[bottomCornerFrame], this.mapX - 14, this.mapY + this.mapPixelHeight, g.TOP | g.LEFT);
                g.drawImage(this.tileImages[bottomCornerFrame], this.mapX + this.mapPixelWidth, this.mapY + this.mapPixelHeight, g.TOP | g.LEFT);
            }
            if (this.bottomFlares != null)
            {
                // Clipping to the map width keeps the horizontal strips off the corner images.
                g.setClip(this.mapX, this.mapY - 14, this.mapPixelWidth, this.viewHeight);
                for (int x = this.mapX; x < this.mapX + this.mapPixelWidth; x += this.tileImages[horizontalStripFrameA].getWidth())
                {
                    if (this.animFrame <= 10)
                    {
                        g.drawImage(this.tileImages[horizontalStripFrameA], x, this.mapY - 14, g.TOP | g.LEFT);
                        g.drawImage(this.tileImages[horizontalStripFrameA], x, this.mapY + this.mapPixelHeight, g.TOP | g.LEFT);
                    }
                    else if (this.animFrame <= 20)
                    {
                        g.drawImage(this.tileImages[horizontalStripFrameB], x, this.mapY - 14, g.TOP | g.LEFT);
                        g.drawImage(this.tileImages[horizontalStripFrameB], x, this.mapY + this.mapPixelHeight, g.TOP | g.LEFT);
                    }
                }
            }

            if (this.animFrame > 20)
            {
                this.animFrame = 0;
            }
            // The flares sit outside the strip bands, so the clip is widened to the whole view
            // first. Bottom flares cycle two images from bottomFlareFrameBase; side and top flares
            // cycle three from flareFrameBase. Any exception, such as tileImages not loaded, ends
            // the pass silently.
            g.setClip(0, 0, this.viewWidth, this.viewHeight);
            this.animateFlares(g, this.bottomFlares, this.bottomFlareFrameBase, 2);
            this.animateFlares(g, this.sideFlares, this.flareFrameBase, 3);
            this.animateFlares(g, this.topFlares, this.flareFrameBase, 3);
        }
        catch (Exception ex)
        {}
    }

    /**
     * Each flare row is {x, y, tileImages index, tick}. Every flare is drawn on each call and
     * moves to the next image in its range after five calls.
     */
    private void animateFlares(Graphics g, int[][] flares, int frameBase, int frameCount)
    {
        if (flares == null)
        {
            return;
        }

        for (int i = 0; i < flares.length; i++)
        {
            // MIDP treats an anchor of 0 as TOP | LEFT.
            g.drawImage(tileImages[flares[i][2]], flares[i][0], flares[i][1], 0);
            flares[i][3]++;
            if (flares[i][3] > 4)
            {
                // Wraps within frameBase to frameBase + frameCount - 1: with base 3 and two
                // frames, 4 becomes 3, and an index of 5 set by layoutFlares becomes 3 + (5 - 3 +
                // 1) % 2 = 4.
                flares[i][2] = frameBase + ( (flares[i][2] - frameBase + 1) % frameCount);
                flares[i][3] = 0;
            }
        }
    }

    /**
     * Draws cell walls from the edge codes in cells: ±4 marks the bottom edge, ±2 the top, ±3 the
     * right, ±1 the left. Border rows and columns also get their outer edge when the cell value is
     * zero or more, so a negative value leaves that border open. Edge sprites are placed at the
     * midpoint of the edge line.
     */
    private void paintEdges(Graphics g)
    {
        if (cells == null)
        {
            return;
        }
        int y = this.mapY;
        // Advanced once per paint, before the loop, so every edge shows the same frame.
        this.sprites[7].nextFrame();
        this.sprites[8].nextFrame();
        for (byte r = 0; r < cells.length; r ++)
        {
            int x = this.mapX;
            for (byte c = 0; c < cells[r].length; c ++)
            {
                // horizontal walls: sprite when loaded, red bars otherwise
                if (this.sprites[7].images != null)
                {
                    // Bottom edge at y + tileHeight: code ±4, or any non-negative cell in the last
                    // row.
                    if (Math.abs(this.cells[r][c]) == 4 || (r == this.rows - 1 && this.cells[r][c] >= 0))
                    {
                        this.sprites[7].offsetX = x + this.halfTileWidth;
                        this.sprites[7].offsetY = y + this.tileHeight;
                        this.sprites[7].paint(g);
                    }
                    // Top edge at y: code ±2, or any non-negative cell in the first row.
                    if (r == 0 && this.cells[r][c] >= 0 || Math.abs(this.cells[r][c]) == 2)
                    {
                        this.sprites[7].offsetX = x + this.halfTileWidth;
                        this.sprites[7].offsetY = y;
                        this.sprites[7].paint(g);
                    }
                }
                else
                {
                    if (Math.abs(this.cells[r][c]) == 4 || (r == this.rows - 1 && this.cells[r][c] >= 0))
                    {
                        // Without sprite images, a 6-pixel red bar is centred on the edge line, 3
                        // pixels to each side.
                        fillRedRect(g, x, y - 3 + this.tileHeight, this.tileWidth, 6);
                    }
                    if (r == 0 && this.cells[r][c] >= 0 || Math.abs(this.cells[r][c]) == 2)
                    {
                        fillRedRect(g, x, y - 3, this.tileWidth, 6);
                    }
                }

                // vertical walls
                if (this.sprites[8].images != null)
                {
                    // Right edge: code ±3, or a non-negative cell in the last column.
                    if (Math.abs(this.cells[r][c]) == 3 || (c == this.cols - 1 && this.cells[r][c] >= 0))
                    {
                        this.sprites[8].offsetX = x + this.tileWidth;
                        this.sprites[8].offsetY = y + this.halfTileHeight;
                        this.sprites[8].paint(g);
                    }

                    // Left edge: code ±1, or a non-negative cell in the first column.
                    if (c == 0 && this.cells[r][c] >= 0 || Math.abs(this.cells[r][c]) == 1)
                    {
                        this.sprites[8].offsetX = x;
                        this.sprites[8].offsetY = y + this.halfTileHeight;
                        this.sprites[8].paint(g);
                    }
                }
                else
                {
                    // This fallback matches only the positive codes 3 and 1 and draws the outer
                    // columns whatever the cell value.
                    if (this.cells[r][c] == 3 || c == this.cols - 1)
                    {
                        fillRedRect(g, x + this.tileWidth - 3, y, 6, tileHeight);
                    }

                    if (c == 0 || this.cells[r][c] == 1)
                    {
                        fillRedRect(g, x - 3, y, 6, tileHeight);
                    }
                }
                x += tileWidth;
            }
            y += tileHeight;
        }

    }

    /**
     * Draws the layers in order, later ones on top: background, edges, trigger runs, the four
     * one-shot lists, then flares. An exception anywhere skips the remaining layers for this call
     * and is printed.
     */
    public final void paint(Graphics g)
    {
        try
        {
        	if(background==null){
        		background = ResourceLoader.loadImage("mapbg.png");
        	}
        	
        	// The background and the view-sized buffer it is copied into are built once and
        	// reused; changing background later does not update mapBuffer.
        	if(this.mapBuffer==null){
        		mapBuffer = Image.createImage(viewWidth, viewHeight);
        		Graphics imgG = mapBuffer.getGraphics();
        		imgG.drawImage(background, 0, 0, 0);
        	}
        	
        	g.setColor(60, 60, 60);
        	g.fillRect(0, 0 ,viewWidth, viewHeight);
        	
        	g.drawImage(mapBuffer, 0, 0, g.TOP | g.LEFT);
        	
            paintEdges(g);
            
            // A trigger row's first byte picks a sprite and a map edge, and the sprite is repeated
            // along that edge: type 1 uses sprite 3 down the left edge, 3 sprite 2 down the right
            // edge, 2 sprite 5 along the top and 4 sprite 4 along the bottom. Other bytes of the
            // row are not read here.
            if (triggers != null)
            {
                for (byte i = 0; i < triggers.length; i++)
                {
                	int anim_index = 0;
                    int blkOffsetH = 0;
                    int blkOffsetW = 0;
                    int x = mapX;
                    int y = mapY;
                    switch (triggers[i][0])
                    {
                        case 1:
                        	anim_index = 3;
                            blkOffsetH = this.sprites[3].blockHeight;
                            this.sprites[3].anchorType = g.TOP | g.HCENTER;
                            break;
                        case 2:
                        	anim_index = 5;
                            blkOffsetW = this.sprites[5].blockWidth;
                            this.sprites[5].anchorType = g.VCENTER | g.LEFT;
                            break;
                        case 3:
                        	anim_index = 2;
                            blkOffsetH = this.sprites[2].blockHeight;
                            this.sprites[2].anchorType = g.TOP | g.HCENTER;
                            x += mapPixelWidth;
                            break;
                        case 4:
                        	anim_index = 4;
                            blkOffsetW = this.sprites[4].blockWidth;
                            this.sprites[4].anchorType = g.VCENTER | g.LEFT;
                            y += mapPixelHeight;
                            break;
                        // Any other type keeps sprite 0 and zero steps, so sprite 0 is painted 20
                        // times at the map's top-left corner.
                        default:
                        	
                    }
                    
                    this.sprites[anim_index].offsetX = x;
                    this.sprites[anim_index].offsetY = y;

                    // Up to 20 copies, each one block further on; the copy that would pass the far
                    // edge is pulled back flush with it and ends the run. With mapPixelHeight 120
                    // and blockHeight 50, copies start at offsets 0, 50 and then 70 instead of
                    // 100.
                    for (int num = 0; num < 20; num++)
                    {
                        switch (triggers[i][0])
                        {
                            case 1:
                            case 3:
                                if (y > mapY + mapPixelHeight - blkOffsetH)
                                {
                                    y = mapY + mapPixelHeight - blkOffsetH;
                                    num = 20;
                                }
                                this.sprites[anim_index].offsetY = y;
                                break;

                            case 2:
                            case 4:
                                if (x > mapX + mapPixelWidth - blkOffsetW)
                                {
                                    x = mapX + mapPixelWidth - blkOffsetW;
                                    num = 20;
                                }
                                this.sprites[anim_index].offsetX = x;
                                break;

                            default:
                                break;
                        }
                        this.sprites[anim_index].paint(g);
                        
                        x += blkOffsetW;
                        y += blkOffsetH;
                    }
                    // One animation step per trigger per paint, so all copies of a run share one
                    // frame.
                    this.sprites[anim_index].nextFrame();
                }
            }

            // Each entry shows one frame per paint, counting up from 0. When the counter reaches
            // the sprite's last frame index the entry is removed instead of drawn, so with 5
            // frames, frames 0 to 3 appear and the entry goes on the fifth paint.
            if (this.pathTiles != null)
            {
                for (int i = 0; this.pathTiles != null && i < this.pathTiles.length; i++)
                {
                    if (this.pathTiles[i][2] == sprites[1].getFrameCount() - 1)
                    {
                        this.pathTiles = ResourceLoader.removeArrayElement(this.pathTiles, i);
                        continue;
                    }

                    // Entries store row then column; the sprite is placed at the centre of that
                    // cell.
                    this.sprites[1].offsetX = this.pathTiles[i][1] * this.tileWidth + this.mapX + this.halfTileWidth;
                    this.sprites[1].offsetY = this.pathTiles[i][0] * this.tileHeight + this.mapY + this.halfTileHeight;

                    this.sprites[1].setFrameIndex(this.pathTiles[i][2]);

                    this.sprites[1].paint(g);

                    this.pathTiles[i][2]++;

                }
            }

            // The door, gate and wall lists work like pathTiles, using sprites 16, 17 and 18.
            if (this.doorTiles != null)
            {
                for (int i = 0; this.doorTiles != null && i < this.doorTiles.length; i++)
                {
                    if (this.doorTiles[i][2] == sprites[16].getFrameCount() - 1)
                    {
                        this.doorTiles = ResourceLoader.removeArrayElement(this.doorTiles, i);
                        continue;
                    }

                    this.sprites[16].offsetX = this.doorTiles[i][1] * this.tileWidth + this.mapX + this.halfTileWidth;
                    this.sprites[16].offsetY = this.doorTiles[i][0] * this.tileHeight + this.mapY + this.halfTileHeight;

                    this.sprites[16].setFrameIndex(this.doorTiles[i][2]);

                    this.sprites[16].paint(g);

                    this.doorTiles[i][2]++;

                }
            }

            if (this.gateTiles != null)
            {
                for (int i = 0; this.gateTiles != null && i < this.gateTiles.length; i++)
                {
                    if (this.gateTiles[i][2] == sprites[17].getFrameCount() - 1)
                    {
                        this.gateTiles = ResourceLoader.removeArrayElement(this.gateTiles, i);
                        continue;
                    }

                    this.sprites[17].offsetX = this.gateTiles[i][1] * this.tileWidth + this.mapX + this.halfTileWidth;
                    this.sprites[17].offsetY = this.gateTiles[i][0] * this.tileHeight + this.mapY + this.halfTileHeight;

                    this.sprites[17].setFrameIndex(this.gateTiles[i][2]);

                    this.sprites[17].paint(g);

                    this.gateTiles[i][2]++;

                }
            }

            if (this.wallTiles != null)
            {
                for (int i = 0; this.wallTiles != null && i < this.wallTiles.length; i++)
                {
                    if (this.wallTiles[i][2] == sprites[18].getFrameCount() - 1)
                    {
                        this.wallTiles = ResourceLoader.removeArrayElement(this.wallTiles, i);
                        continue;
                    }

                    this.sprites[18].offsetX = this.wallTiles[i][1] * this.tileWidth + this.mapX + this.halfTileWidth;
                    this.sprites[18].offsetY = this.wallTiles[i][0] * this.tileHeight + this.mapY + this.halfTileHeight;

                    this.sprites[18].setFrameIndex(this.wallTiles[i][2]);

                    this.sprites[18].paint(g);

                    this.wallTiles[i][2]++;

                }
            }

            // The flare border is drawn only for maps narrower than six columns, although
            // layoutFlares positions it for any size that fits.
            if (this.cols < 6)
            {
                this.paintFlares(g);
            }
        }
        catch (Exception ex)
        {
            System.out.println("paintMap err:" + ex);
        }

    }

    private static void drawImageAt(Graphics g, Image img, int x, int y)
    {
        g.drawImage(img, x, y, g.VCENTER | g.HCENTER);
    }

    /**
     * Leaves the graphics colour set to red for whatever draws next.
     */
    private static void fillRedRect(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(255, 0, 0);
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws each cell's object code: 0 is empty, 1 and 2 are still images, 3 to 7 are animated
     * with sprites 0, 6, 15, 14 and 13, and any other code draws nothing. A sprite advances once
     * per cell it is drawn in, so a sprite used in three cells steps three frames per call.
     */
    public final void paintObjects(Graphics g)
    {
        try
        {
            if (objectGrid == null)
            {
                return;
            }
            int y = this.mapY;
            for (byte r = 0; r < objectGrid.length; r++)
            {
                int x = this.mapX;
                for (byte c = 0; c < objectGrid[r].length; c++)
                {
                    if (objectGrid[r][c] != 0)
                    {
                        switch (this.objectGrid[r][c])
                        {
                            case 1:
                            case 2:
                                // Codes 1 and 2 index objImages from 0, so loadObjectImages must
                                // have run.
                                g.setClip(0, 0, viewWidth, viewHeight);
                                this.drawImageAt(g, this.objImages[this.objectGrid[r][c] - 1],
                                                 x + this.halfTileWidth, y + this.halfTileHeight);
                                break;

                            case 3:
                                this.sprites[0].offsetX = x + this.halfTileWidth;
                                this.sprites[0].offsetY = y + this.halfTileHeight;
                                this.sprites[0].paint(g);
                                this.sprites[0].nextFrame();
                                break;

                            case 4:
                                this.sprites[6].offsetX = x + this.halfTileWidth;
                                this.sprites[6].offsetY = y + this.halfTileHeight;
                                this.sprites[6].paint(g);
                                this.sprites[6].nextFrame();
                                break;

                            case 5:
                                this.sprites[15].offsetX = x + this.halfTileWidth;
                                this.sprites[15].offsetY = y + this.halfTileHeight;
                                this.sprites[15].paint(g);
                                this.sprites[15].nextFrame();
                                break;
                            case 6:
                                this.sprites[14].offsetX = x + this.halfTileWidth;
                                this.sprites[14].offsetY = y + this.halfTileHeight;
                                this.sprites[14].paint(g);
                                this.sprites[14].nextFrame();
                                break;
                            case 7:
                                this.sprites[13].offsetX = x + this.halfTileWidth;
                                this.sprites[13].offsetY = y + this.halfTileHeight;
                                this.sprites[13].paint(g);
                                this.sprites[13].nextFrame();
                                break;
                        }
                    }
                    x += this.tileWidth;
                }
                y += this.tileHeight;
            }
        }
        catch (Exception ex)
        {
            System.out.println("paintObj err:" + ex);
        }
    }

    public final void loadObjectImages()
    {
        if (this.objImages == null)
        {
            this.objImages = ResourceLoader.loadImages(this.objImageNames);
        }
    }

    /**
     * Reads a map file: rows byte, cols byte, rows × cols edge codes row by row, the same count of
     * object codes, a trigger count, and when that count is positive a row-length byte followed by
     * count × length bytes. setTileSize must run first, because the pixel extents use the tile
     * size.
     */
    public final void loadMap(String filename)
    {
        try
        {
            DataInputStream dis = ResourceLoader.openDataStream(filename);
            this.rows = dis.readByte();
            this.cols = dis.readByte();
            this.mapPixelWidth = this.cols * this.tileWidth;
            this.mapPixelHeight = this.rows * this.tileHeight;
            // Centres the map horizontally, and vertically within the view height less 20 pixels:
            // a 176 × 208 view with 5 × 5 tiles of 24 pixels gives a 120 × 120 map at (28, 34).
            this.mapX = (this.viewWidth - this.mapPixelWidth) >> 1;
            this.mapY = (this.viewHeight - this.mapPixelHeight - 10 - 10) >> 1;
            this.cells = new byte[this.rows][this.cols];
            this.objectGrid = new byte[this.rows][this.cols];
            for (byte r = 0; r < this.rows; r++)
            {
                for (byte c = 0; c < this.cols; c++)
                {
                    this.cells[r][c] = dis.readByte();
                }
            }
            for (byte r = 0; r < this.rows; r++)
            {
                for (byte c = 0; c < this.cols; c++)
                {
                    this.objectGrid[r][c] = dis.readByte();
                }
            }

            // Cleared before reading so a map without triggers drops the previous map's; a count
            // of zero or less leaves it null.
            this.triggers = null;
            byte triggercnt = dis.readByte();
            if (triggercnt > 0)
            {
                byte trigger_len = dis.readByte();
                this.triggers = new byte[triggercnt][trigger_len];
                for (byte i = 0; i < this.triggers.length; i++)
                {
                    for (byte j = 0; j < this.triggers[i].length; j++)
                    {
                    	this.triggers[i][j] = dis.readByte();
                    }
                }
            }
            dis.close();
        }
        catch (Exception ex)
        {
            // A read failure is only printed; fields set before it keep their new values and the
            // rest keep the old ones.
            System.out.println("getFileUTF err:" + ex + ",filename=" + filename);
        }
        // Runs even after a failed load, so the flare layout follows the current extent fields.
        layoutFlares();
    }

    /**
     * Positions flares around the map: four above and four below when the map height plus 28
     * border pixels and 20 more fit the view, and five on each side when the width plus 30 fits.
     * Arrays without room are set to null, which paintFlares and animateFlares skip. The running
     * count frm gives neighbouring flares different starting images.
     */
    public final void layoutFlares()
    {
        try
        {
            if (this.tileImages == null)
            {
                this.tileImages = ResourceLoader.loadImages(this.tileImageNames);
            }
            int frm = 0;
            if (this.mapPixelHeight + 28 + 10 + 10 < this.viewHeight)
            {
                this.topFlares = new int[4][4];
                this.bottomFlares = new int[4][4];
                // frm starts at 8 when top and bottom flares exist and gains 10 for the side
                // flares.
                frm += this.topFlares.length << 1;
            }
            else
            {
                this.topFlares = null;
                this.bottomFlares = null;
            }
            if (this.mapPixelWidth + 28 + 2 < this.viewWidth)
            {
                this.sideFlares = new int[10][4];
                frm += this.sideFlares.length;
            }
            else
            {
                this.sideFlares = null;
            }
            int step = 0;
            if (this.bottomFlares != null)
            {
                // Four bottom flares split the width into five equal gaps: a 120-pixel map puts
                // them 24, 48, 72 and 96 pixels from mapX, 4 pixels below the map.
                step = this.mapPixelWidth / (this.bottomFlares.length + 1);
            }
            for (int i = 0; this.bottomFlares != null && i < this.bottomFlares.length; i++)
            {
                this.bottomFlares[i][0] = this.mapX + step * (i + 1);
                this.bottomFlares[i][1] = this.mapY + this.mapPixelHeight + 4;
                this.bottomFlares[i][2] = this.bottomFlareFrameBase + i % 3;
            }
            if (this.sideFlares != null)
            {
                step = this.sideFlares.length / 2;
            }
            for (int i = 0; this.sideFlares != null && i < step; i++)
            {
                this.sideFlares[i][0] = this.mapX - 13;
                // Left flares divide the border height (map height plus 28) by 4, right flares by
                // 5: for a 120-pixel map the left ones sit 0, 37, 74, 111 and 148 pixels below
                // mapY, the right ones 0, 29, 58, 87 and 116.
                this.sideFlares[i][1] = this.mapY + (28 + this.mapPixelHeight) / (step - 1) * i;
                this.sideFlares[i][2] = this.flareFrameBase + frm % 3;
                this.sideFlares[i + step][0] = this.mapX + this.mapPixelWidth + 3;
                this.sideFlares[i + step][1] = this.mapY + (28 + this.mapPixelHeight) / step * i;
                // With top flares present the offset is 4 + 5 = 9, a multiple of 3, so each right
                // flare starts on the same image as the left flare in its row; without them it is
                // 5, two images ahead.
                this.sideFlares[i + step][2] = this.flareFrameBase +
                    (frm + (this.topFlares == null ? step : this.topFlares.length + step)) % 3;
                frm++;
            }
            if (this.topFlares != null)
            {
                step = this.mapPixelWidth / (this.topFlares.length + 1);
            }
            // Placed 13 pixels above the map with the bottom flares' spacing, continuing the frm
            // count after the side flares.
            for (int i = 0; this.topFlares != null && i < this.topFlares.length; i++)
            {
                this.topFlares[i][0] = this.mapX + step * (i + 1);
                this.topFlares[i][1] = this.mapY - 13;
                this.topFlares[i][2] = this.flareFrameBase + frm % 3;
                frm++;
            }
        }
        catch (Exception ex)
        {
            System.out.println("err:" + ex);
        }
    }

    /**
     * Area the map is centred in; painting resets the clip to it.
     */
    public int viewWidth, viewHeight;
    public int mapX, mapY;

    //map size (cells)
    public byte rows, cols;
    //what size is each map cell
    public byte tileWidth, halfTileWidth, tileHeight, halfTileHeight;
    //the extent of the graphics map
    public int mapPixelWidth, mapPixelHeight;
    //what is at each map cell
    public byte[][] cells, objectGrid,
        doorTiles, gateTiles, wallTiles, pathTiles,
        triggers = null;

    //graphics
    public Image mapBuffer;
    /**
     * Loaded from mapbg.png on the first paint.
     */
    public Image background = null;
    
    /**
     * Indexed by object code minus 1 in paintObjects.
     */
    public Image[] objImages;
    //image names
    public String[] objImageNames =
        {"newdoor", "roadblock"};
    /**
     * Loaded by layoutFlares on its first call, in the order of tileImageNames.
     */
    public Image[] tileImages = null;
    public String[] tileImageNames = {
    									"deng1", "deng2","deng3","deng4","deng5",
	                                    "fm1", "fm2", "fm3", "fm4",
	                                    "0fm2", "0fm4"
                                    };

    //tileImages indexes of the flares, corners and strips
    public byte bottomFlareFrameBase = 3;
    public byte flareFrameBase = 0;
    public byte verticalStripFrameA = 6;
    public byte horizontalStripFrameA = 8;
    public byte verticalStripFrameB = 9;
    public byte topCornerFrame = 5;
    public byte horizontalStripFrameB = 10;
    /**
     * Unlike the fields around them, frameSetA and frameSetB are action indexes for sprites 7 and
     * 8, set by setFrameSet.
     */
    public byte frameSetA = 7;
    public byte frameSetB = 8;
    public byte bottomCornerFrame = 7;

    /**
     * Flare rows hold {x, y, tileImages index, tick}; null means that side had no room.
     */
    public int[][] topFlares;
    public int[][] sideFlares;
    public int[][] bottomFlares;
    /**
     * Set by bindSprites; painting uses indexes 0 to 8 and 13 to 18.
     */
    public Sprite[] sprites;

    public int animFrame;
}
