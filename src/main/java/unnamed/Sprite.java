/*
 * Holds and plays a frame-based sprite animation. The constructor reads action data through
 * ResourceLoader.openDataStream into actions, frameInfo and originOffsets; each action is a list
 * of frames, and each frame is a flat list of 5-short nodes naming an image, a block in frameRects
 * and a transform. nextFrame advances frameIndex and can hold the last frame, and setAction
 * switches actions. paint draws every node of the current frame at offsetX/offsetY shifted by the
 * anchor. images and frameRects must be filled, indexed alike, before paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片精灵的类
 * 
 */
public final class Sprite {
	/**
	 * Indexed by a node's picture index, in step with frameRects.
	 */
	public Image[] images;
	public byte imageGroup;
	/**图片坐标*/
	public static short[][] characterFrameRects;
	/**图片坐标*/
	public static short[][] itemFrameRects;
	/**图片坐标*/
	public static short[][] winFrameRects;
	/** 图像数据 */
	public short[][] frameRects;
	/** 图像数据 */
	public int[] originOffsets;
	/** 图像数据 */
	public short[][][] actions;
	/** 图像数据 */
	public short[][] frameInfo;
	/**偏移坐标*/
	public int offsetX = 0;
	/**偏移坐标*/
	public int offsetY = 0;
	/**当前动作*/
	public byte actionIndex = 0;
	/**当前帧*/
	public byte frameIndex = 0;
	/**是否显示*/
	public boolean visible = true;
	/**
	 * Set by computeAnchor during paint from anchorType and the block size.
	 */
	public int anchorOffsetX = 0;
	public int anchorOffsetY = 0;
	/**
	 * Must equal one of the Graphics anchor combinations handled in computeAnchor; the default 0
	 * matches none, leaving the anchor offsets at 0.
	 */
	public int anchorType = 0;
	/**期望执行动作？*/
	public byte requestedAction = 0;
	public byte stepX;
	public byte stepY;
	/**最大循环*/
	public byte loopCount = 0;
	/**当前循环*/
	public byte loopCounter = 0;
	/**是否活跃*/
	public boolean active = true;
	/**流逝时间*/
	public int elapsed = 0;
	/**
	 * Size of the last block drawn by paint.
	 */
	public int blockWidth = 0;
	public int blockHeight = 0;
	
	/**
	 * Loads action data during construction, so ResourceLoader.midlet must already be set.
	 */
	public Sprite(Image[] images, byte imageGroup, String filename) {
		this.images = images;
		this.imageGroup = imageGroup;
		loadActionData (filename);
	}
	public Sprite() {
	}
	/**设置最大循环*/
	public final void setLoopCount(int count) {
		// Cast to byte: counts above 127 wrap, e.g. 200 becomes -56, and then nextFrame never
		// holds the last frame.
		loopCount = (byte) count;
	}
	/**设置当前循环*/
	public final void setLoopCounter(int count) {
		loopCounter = (byte) count;
	}
	/**获取动作帧长度*/
	public final int getFrameCount() {
		// Throws if actions is null or actionIndex is out of range.
		return actions[this.actionIndex].length;
	}
	/**设置当前帧*/
	public final void setFrameIndex(int index) {
		frameIndex = (byte)index;
	}
	public final void setStep(byte stepx, byte stepy) {
		stepY = stepy;
		stepX = stepx;
	}
	/**设置动作*/
	public final void setAction(byte action) {
		// A negative action is only recorded in requestedAction. actionIndex keeps the last valid
		// action, so the frame lookups still index a real action. A valid action starts at its
		// first frame.
		requestedAction = action;
		if (action >= 0) {
			actionIndex = action;
			frameIndex = 0;
			elapsed = 0;
		}
	}
	/**停止播放*/
	public final void stop() {
		// setAction(-1) records -1 in requestedAction while actionIndex keeps its old value.
		active = false;
		visible = false;
		setAction((byte) -1);
	}
	/**绘制当前帧*/
	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		int sin = 1;
		short pictureIndex = 0;
		short blockIndex = 0;
		try {
			// actions[action][frame] is a flat run of 5-short nodes; paint uses slot 0 as the
			// picture, slot 1 as the block and slot 4 as the drawRegion transform.
			for (int i = 0; i < actions[actionIndex][frameIndex].length; i += 5) {
				sin = 2;
				pictureIndex = actions[actionIndex][frameIndex][i + 0];
				blockIndex = actions[actionIndex][frameIndex][i + 1];
				sin = 3;
				// Block b occupies frameRects[picture][5b..5b+4], whose slots 1 to 4 are source x,
				// y, width and height; e.g. block 2 reads x from index 11.
				int blockX = frameRects[pictureIndex][blockIndex * 5 + 1];
				int blockY = frameRects[pictureIndex][blockIndex * 5 + 2];
				sin = 4;
				int blockWidthNormal = frameRects[pictureIndex][blockIndex * 5 + 3];
				int blockHeightNormal = frameRects[pictureIndex][blockIndex * 5 + 4];
				blockWidth = blockWidthNormal;
				blockHeight = blockHeightNormal;
				// drawRegion always gets TOP|LEFT, so the anchor is applied here by
				// shifting the draw position.
				computeAnchor (anchorType, blockWidthNormal, blockHeightNormal);
				int tempXOffset = offsetX + anchorOffsetX;
				int tempYOffset = offsetY + anchorOffsetY;
				sin = 5;
				int blockTransform = actions[actionIndex][frameIndex][i + 4];
				switch (blockTransform) {
				// Transforms 0-3 keep the block's axes, while 4-7 swap them in MIDP's transform
				// numbering, so the clip uses the height as its width.
				case 0:
				case 1:
				case 2:
				case 3:
					g.setClip (tempXOffset, tempYOffset, blockWidthNormal,
							blockHeightNormal);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					g.setClip (tempXOffset, tempYOffset, blockHeightNormal,
							blockWidthNormal);
					break;
				}
				g.drawRegion (images[pictureIndex],
						blockX,
						blockY,
						blockWidthNormal,
						blockHeightNormal,
						blockTransform, tempXOffset, tempYOffset, Graphics.TOP | Graphics.LEFT);
				// The clip resets to a fixed 176x208 area after each node.
				g.setClip (0, 0, 176, 208);
			}
		} catch (Exception e) {
			// sin marks the last stage reached: 2 reading the node, 3 the block position, 4 the
			// block size, 5 the transform.
			System.out.println ("Sprite paint err:" + e + ",action ="	+ actionIndex + ",currentFrame=" + frameIndex + ",picIndex=" + pictureIndex + ",blockIndex=" + blockIndex + ",sin =" + sin);
			e.printStackTrace ();
		}
	}
	private void computeAnchor(int anchor, int width, int height) {
		if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			// The right shift floors, so width 31 gives -16. Anchors not listed leave the previous
			// offsets unchanged.
			anchorOffsetX = (-width) >> 1;
			anchorOffsetY = 0;
		} else if (anchor == (Graphics.TOP | Graphics.LEFT)) {
			anchorOffsetX = 0;
			anchorOffsetY = 0;
		} else if (anchor == (Graphics.BOTTOM | Graphics.HCENTER)) {
			anchorOffsetX = (-width) >> 1;
			anchorOffsetY = -height;
		} else if (anchor == (Graphics.VCENTER | Graphics.HCENTER)) {
			anchorOffsetX = (-width) >> 1;
			anchorOffsetY = (-height) >> 1;
		} else if (anchor == (Graphics.VCENTER | Graphics.LEFT)) {
			anchorOffsetX = 0;
			anchorOffsetY = (-height) >> 1;
		}
	}
	/**
	 * 播放动画
	 */
	public final void nextFrame() {
		if (actions == null) {
			return;
		}
		// On the last frame, each call while loopCounter is below loopCount increments it and
		// holds. With 3 frames and loopCount 2, frame 2 holds for two calls and the third wraps to
		// 0.
		if (frameIndex == getFrameCount() - 1) {
			if (loopCounter < loopCount) {
				loopCounter++;
				return;
			} else {
				loopCounter = 0;
			}
		}
		int frameCount = getFrameCount();
		// A single-frame action never advances.
		if (frameCount > 1) {
			frameIndex = (byte) ((++frameIndex) % (frameCount));
		}
	}
	/**
	 * 读取动画帧数据
	 * 
	 * @param filepath
	 *            文件路径
	 */
	public final short[][] loadFrameData(String filepath) {
		InputStream file = null;
		try {
			file = this.getClass().getResourceAsStream(filepath);
			// Format: one byte frame count, then per frame a node-count byte and five bytes per
			// node, each read() giving 0..255. The path is opened directly rather than through the
			// package, and the result is returned, not stored; any exception yields null.
			final short[][] frame = new short[file.read()][];
			int frameCount = frame.length;
			for (int i = 0; i < frameCount; i++) {
				int frameNodeCount = file.read();
				int frameNodeDataCount = frameNodeCount * 5;
				frame[i] = new short[frameNodeDataCount];
				for (int j = 0; j < frameNodeCount; j++) {
					for (int k = 0; k < 5; k++) {
						frame[i][j * 5 + k] = (short) file.read();
					}
				}
			}
			return frame;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				file.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 读取动作数据
	 * 
	 * @param filepath
	 *            文件路径
	 */
	private void loadActionData(String filepath) {
		DataInputStream file = null;
		try {
			file = ResourceLoader.openDataStream(filepath);
			// Format, one unsigned byte per value: an action count; per action a frame count and
			// two origin values stored at originOffsets[2i] and [2i+1]; per frame a node count,
			// six frameInfo values at frame*6 and five values per node. On error, the partly built
			// arrays remain.
			int actionCount = file.read();
			int actionCountDouble = actionCount * 2;
			originOffsets = new int[actionCountDouble];
			actions = new short[actionCount][][];
			frameInfo = new short[actionCount][];
			for (int i = 0; i < actionCount; i++) {
				int actionFrameCount = file.read();
				originOffsets[i * 2 + 0] = file.read();
				originOffsets[i * 2 + 1] = file.read();
				actions[i] = new short[actionFrameCount][];
				frameInfo[i] = new short[actionFrameCount * 6];
				for (int j = 0; j < actionFrameCount; j++) {
					int frameNodeCount = file.read();
					for (int k = 0; k < 6; k++) {
						frameInfo[i][j * 6 + k] = (short) file.read();
					}
					int frameNodeDataCount = frameNodeCount * 5;
					actions[i][j] = new short[frameNodeDataCount];
					for (int k = 0; k < frameNodeDataCount; k += 5) {
						actions[i][j][k + 0] = (short) file.read();
						actions[i][j][k + 1] = (short) file.read();
						actions[i][j][k + 2] = (short) file.read();
						actions[i][j][k + 3] = (short) file.read();
						actions[i][j][k + 4] = (short) file.read();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("loadActionData err:" + e);
			e.printStackTrace();
		} finally {
			try {
				file.close();
			} catch (Exception e) {
			}
		}
	}
}
