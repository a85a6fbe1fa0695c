/*
 * Holds game-wide state for menus, text pages, sound, saved scores and shop items. init fills six
 * shop slots with prices, half prices, names and codes, then loads the purchase record and the
 * score record from RMS. setMode records the previous mode and resets per-mode counters, while
 * loadPage wraps help, about or shop text into pageLines and clearPages releases them. useItem
 * grants a slot's rewards, switches screen and saves; confirmSelection takes the same slot
 * dispatch without granting anything and, for slot 4, ends the game and updates the best score or
 * stage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameManager {
	
	/**
	 * Set only by init; setMode, useItem and confirmSelection dereference it, so init must run
	 * before any of them.
	 */
	private GameScreen screen;
	
	public int stepIndex;
	public byte subState;
	public byte cursor;
	
	/**
	 * Kept highest first: confirmSelection inserts a new score from the last slot upward and moves
	 * the lower entries down.
	 */
	public int[] bestScores = new int[5];
	
	private int bestStage;
	
	/**
	 * Starts at -1, so the first setMode call leaves previousMode at -1.
	 */
	public static byte currentMode = -1;
	public static byte previousMode;
	public byte menuSize;
	public static byte pendingMode;
	public static boolean modeChanged;
	
	/**
	 * One array of wrapped lines per page, filled by loadPage and emptied by clearPages.
	 */
	public String[][] pageLines;
	public byte pageCount;
	public int pageWidth;
	public int pageHeight;
	public int textWidth;
	public int textHeight;
	public int lineWidth;
	public int lineLimit;
	public int scrollOffset;
	
	public boolean challengeUnlocked = false;
	public boolean practiceUnlocked = false;
	public boolean tutorialGiftGiven = false;
	public boolean extraLifeEarned = false;
	public boolean soundEnabled;
	
	private Player bgmPlayer;
	/**
	 * Slot id-1 holds sound id, for ids 1 to 5.
	 */
	private Player[] sfxPlayers = new Player[5];
	
	private RecordStore recordStore;
	
	public byte selectedIndex;
	public boolean[] unlocked;
	public int[] purchaseCounts = new int[3];
	
	private byte priceDivisor;
	private byte slotCount;
	/**
	 * Per-slot amounts quoted in the fee sentence that loadPage adds to each shop page.
	 */
	private byte[] prices;
	private byte[] halfPrices;
	private String[] itemNames;
	private String[] itemCodes;
	private byte[] itemCounts;
	
	private String smsText;
	/**
	 * Index i describes shop slot i; loadPage pairs descriptions[i] with prices[i] and stores the
	 * result in pageLines[i], so this array must keep slotCount (6) entries.
	 */
	private String[] descriptions;
	
	public GameManager() {
		String[] menuItems1 = new String[]{"开始游戏", "游戏设置", "游戏帮助", "游戏关于", "更多精彩",  "退出游戏"};
		String[] menuItems2 = new String[]{"继续游戏", "游戏设置", "游戏帮助", "回主菜单"};
		String[] menuItems3 = new String[]{"音乐", "音效"};
		descriptions = new String[] {"多种模式,多种玩法,丰富关卡等待着您的挑战!附赠多个道具供您体验!", "能够让所有目标都静止的道具,2元15个静止道具,并额外赠送5个!", "拥有它,可以瞬间消灭当前画面中的所有目标!2元15个巨型剪刀道具,并额外赠送5个!", "将当前的扣桶换成巨大的扣桶,扣子从此不会掉出桶外!2元15个大型装扣桶道具,并额外赠送5个!", "不要就此放弃!复活吧!距离胜利只差一步!复活即赠送超值道具让你更加给力!", "超级大礼包,强力推荐!【纽扣静止】、【巨型剪刀】、【大型装扣桶】每样技能各5个!您被选为幸运玩家,购买可额外获得各种道具每种多赠送3个的优惠!"};
	}
	
	/**
	 * Must run before loadData, because the pay record is read into unlocked, which is allocated
	 * here. Half prices are integer quotients, e.g. 4/2 = 2 for slot 0 and 2/2 = 1 for the others.
	 */
	public final void init(GameScreen scr) {
		this.screen = scr;
		
		slotCount = 6;
		prices = new byte[slotCount];
		halfPrices = new byte[slotCount];
		itemNames = new String[slotCount];
		unlocked = new boolean[slotCount];
		selectedIndex = 0;
		priceDivisor = 2;
		prices[0] = 4;
		prices[1] = 2;
		prices[2] = 2;
		prices[3] = 2;
		prices[4] = 2;
		prices[5] = 2;
		halfPrices[0] = (byte) (prices[0] / priceDivisor);
		halfPrices[1] = (byte) (prices[1] / priceDivisor);
		halfPrices[2] = (byte) (prices[2] / priceDivisor);
		halfPrices[3] = (byte) (prices[3] / priceDivisor);
		halfPrices[4] = (byte) (prices[4] / priceDivisor);
		halfPrices[5] = (byte) (prices[5] / priceDivisor);
		itemNames[0] = "购买关卡";
		itemNames[1] = "购买暂停";
		itemNames[2] = "购买大剪子";
		itemNames[3] = "购买变大筒";
		itemNames[4] = "购买复活";
		itemNames[5] = "超值大礼包";
		itemCodes = new String[slotCount];
		itemCodes[0] = "17";
		itemCodes[1] = "01";
		itemCodes[2] = "10";
		itemCodes[3] = "14";
		itemCodes[4] = "17";
		itemCodes[5] = "17";
		itemCounts = new byte[slotCount];
		for(int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
		for(int i = 0; i < unlocked.length; i++) unlocked[i] = false;
		
		new Settings();
		// Reads the pay record (id 3) first, then the score record (id 1); both leave the defaults
		// in place when the store is new.
		loadData((byte) 3);
		loadData((byte) 1);
	}
	
	/**
	 * Each mode not listed gets menuSize 0. Also resets screen.scrollOffset, subState and
	 * stepIndex, so every mode starts at its first step.
	 */
	public final void setMode(byte mode) {
		previousMode = currentMode;
		pendingMode = -1;
		menuSize = 0;
		switch(mode) {
		case 2:
			menuSize = 7;
			break;
		case 5:
			menuSize = 3;
			break;
		case 8:
			menuSize = 5;
			break;
		case 9:
			menuSize = 1;
			break;
		case 16:
			menuSize = 3;
			break;
		}
		screen.scrollOffset = 0;
		subState = 0;
		stepIndex = 0;
		currentMode = mode;
		modeChanged = false;
	}
	
	/**
	 * Mode 1 loads help text, mode 2 about text, mode 3 the six shop pages; any other mode leaves
	 * every page field as it was.
	 */
	public final void loadPage(byte mode) {
		switch(mode) {
		case 1:
			pageWidth = 64;
			pageHeight = 98;
			textWidth = 64;
			textHeight = 98;
			lineWidth = 110;
			lineLimit = 127;
			pageCount = 1;
			pageLines = new String[pageCount][];
			pageLines[0] = GameUtil.wrapText(GameUtil.readStringResource("info/info_help.bmt"), GameCanvas.font, lineWidth);
			break;
		case 2:
			pageWidth = 64;
			pageHeight = 98;
			textWidth = 64;
			textHeight = 98;
			lineWidth = 110;
			lineLimit = 127;
			pageCount = 1;
			pageLines = new String[pageCount][];
			pageLines[0] = GameUtil.wrapText(GameUtil.readStringResource("info/info_about.bmt"), GameCanvas.font, lineWidth);
			break;
		case 3:
			pageWidth = 20;
			pageHeight = 90;
			textWidth = 20;
			textHeight = 90;
			lineWidth = 200;
			lineLimit = 150;
			pageCount = 6;
			pageLines = new String[pageCount][];
			for(int i = 0; i < descriptions.length; i++) {
				// For slot 0, price 4 gives "需信息费4元，需发送1条短信，4元/条（不含通信费）。"
				smsText = new StringBuffer("需信息费").append(prices[i]).append("元，需发送").append("1条短信，").append(prices[i]).append("元/条（不含通信费）。").toString();
				pageLines[i] = GameUtil.wrapText(new StringBuffer(String.valueOf(descriptions[i])).append(smsText).toString(), GameCanvas.font, lineWidth);
			}
			break;
		}
	}
	
	/**
	 * Nulls every line of every page before dropping the arrays; textWidth and textHeight are left
	 * as they were.
	 */
	public final void clearPages() {
		pageWidth = 0;
		pageHeight = 0;
		lineWidth = 0;
		lineLimit = 0;
		pageCount = 0;
		scrollOffset = 0;
		if(pageLines != null) {
			for(int i = 0; i < pageLines.length; i++) if(pageLines[i] != null) for(int j = 0; j < pageLines[i].length; j++) pageLines[i][j] = null;
			pageLines = null;
		}
	}
	
	/**
	 * Returns at once if the slot is already loaded. An id outside 1..5 throws on the array index,
	 * and the catch prints that exception. A loop count of 1 plays the sound once per start.
	 */
	public final void loadSound(byte id) { 
		try {
			if(sfxPlayers[id - 1] != null) return;
			String filename = null;
			switch(id) {
			case 1:
				filename = "/sound/sound1.wav";
				break;
			case 2:
				filename = "/sound/sound2.wav";
				break;
			case 3:
				filename = "/sound/sound3.wav";
				break;
			case 4:
				filename = "/sound/sound4.wav";
				break;
			case 5:
				filename = "/sound/sound5.wav";
				break;
			}
			sfxPlayers[id - 1] = Manager.createPlayer(getClass().getResourceAsStream(filename), "audio/x-wav");
			sfxPlayers[id - 1].prefetch();
			sfxPlayers[id - 1].setLoopCount(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while sound is off or before loadSound has filled the slot.
	 */
	public final void playSound(byte id) {
		if(soundEnabled && sfxPlayers[id - 1] != null) {
			try {
				sfxPlayers[id - 1].start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closing and nulling the slot lets a later loadSound create the player again.
	 */
	public final void releaseSound(byte id) {
		if(sfxPlayers[id - 1] != null) {
			sfxPlayers[id - 1].close();
			sfxPlayers[id - 1] = null;
		}
	}
	
	/**
	 * The id is not read; there is one MIDI player, and loop count -1 repeats it without end.
	 */
	public final void loadMusic(byte id) { 
		try {
			if(bgmPlayer != null) return;
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/cover.mid"), "audio/midi");
			bgmPlayer.prefetch();
			bgmPlayer.setLoopCount(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void playMusic() {
		if(soundEnabled && bgmPlayer != null) {
			try {
				bgmPlayer.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void stopMusic() {
		if(soundEnabled && bgmPlayer != null) {
			try {
				bgmPlayer.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public final void releaseMusic() {
		if(bgmPlayer != null) {
			bgmPlayer.close();
			bgmPlayer = null;
		}
	}
	
	/**
	 * Names longer than 32 characters and any exception give null. A new store receives a one-byte
	 * 0xFF record as record 1, so saveData can always overwrite record 1 and loadData sees the
	 * placeholder.
	 */
	private static RecordStore openStore(String name) {
		if (name.length() > 32) return null;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if(rs.getNumRecords() == 0) {
				byte[] temp = new byte[] {(byte) 0xFF};
				rs.addRecord(temp, 0, temp.length);
			}
			return rs;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Id 1 writes the score record and id 3 the pay record, each by overwriting record 1; other
	 * ids do nothing, and write errors are dropped.
	 */
	public final void saveData(byte id) {
		switch (id) {
		case 1:
			recordStore = openStore("dataAlways_JNK");
			if (recordStore != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				try {
					// Layout of record 1 is five best scores, bestStage, then four flags (24
					// bytes). loadData reads the fields in this same order.
					for (int i = 0; i < bestScores.length; i++) dos.writeInt(bestScores[i]);
					dos.writeInt(bestStage);
					dos.writeBoolean(challengeUnlocked);
					dos.writeBoolean(practiceUnlocked);
					dos.writeBoolean(tutorialGiftGiven);
					dos.writeBoolean(extraLifeEarned);
					dos.close();
					byte[] temp = bos.toByteArray();
					recordStore.setRecord(1, temp, 0, temp.length);
				} catch (Exception e) {}
				try { recordStore.closeRecordStore(); } catch (Exception e) {}
			}
			break;
		case 3:
			recordStore = openStore("dataPay_JNK");
			if (recordStore != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				try {
					// Pay record layout is six booleans then three ints (18 bytes), read back in
					// the same order by loadData.
					for (int i = 0; i < unlocked.length; i++) dos.writeBoolean(unlocked[i]);
					for (int i = 0; i < purchaseCounts.length; i++) dos.writeInt(purchaseCounts[i]);
					dos.close();
					byte[] temp = bos.toByteArray();
					recordStore.setRecord(1, temp, 0, temp.length);
					recordStore.closeRecordStore();
				} catch (Exception e) {}
			}
			break;
		}
	}
	
	/**
	 * Fills fields only when the record is not the placeholder; if a read fails part way, the
	 * fields read so far keep their new values.
	 */
	public final void loadData(byte id) {
		switch (id) {
		case 1:
			recordStore = openStore("dataAlways_JNK");
			if (recordStore != null) {
				try {
					byte[] temp = recordStore.getRecord(1);
					// The placeholder byte 0xFF reads as -1 in a signed byte.
					if (temp[0] != -1) {
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(temp));
						for (int i = 0; i < bestScores.length; i++) bestScores[i] = dis.readInt();
						bestStage = dis.readInt();
						challengeUnlocked = dis.readBoolean();
						practiceUnlocked = dis.readBoolean();
						tutorialGiftGiven = dis.readBoolean();
						extraLifeEarned = dis.readBoolean();
						dis.close();
					}
				} catch (Exception e) {}
				try { recordStore.closeRecordStore(); } catch (Exception e) {}
			}
			break;
		case 3:
			recordStore = openStore("dataPay_JNK");
			if (recordStore != null) {
				try {
					byte[] temp = recordStore.getRecord(1);
					if (temp[0] != -1) {
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(temp));
						for (int i = 0; i < unlocked.length; i++) unlocked[i] = dis.readBoolean();
						for (int i = 0; i < purchaseCounts.length; i++) purchaseCounts[i] = dis.readInt();
						dis.close();
						recordStore.closeRecordStore();
					}
				} catch (Exception e) {}
			}
			break;
		}
	}
	
	/**
	 * Rewards by slot: 0 unlocks slot 0 and adds 2 to each count, 1 to 3 add 20 to counts 0 to 2,
	 * 4 sets keepScore and adds 1 to each count, and 5 adds 8 to each count. The second switch
	 * then picks the next screen and the record to save.
	 */
	public final void useItem() {
		switch(selectedIndex) {
		case 0:
			unlocked[0] = true;
			for(int i = 0; i < purchaseCounts.length; i++) purchaseCounts[i]+=2;
			break;
		case 1:
			purchaseCounts[0]+=20;
			break;
		case 2:
			purchaseCounts[1]+=20;
			break;
		case 3:
			purchaseCounts[2]+=20;
			break;
		case 4:
			screen.keepScore = true;
			for(int i = 0; i < purchaseCounts.length; i++) purchaseCounts[i]++;
			break;
		case 5:
			for(int i = 0; i < purchaseCounts.length; i++) purchaseCounts[i]+=8;
			break;
		}
		switch(selectedIndex) {
		case 0:
			screen.loadScreen((byte) 3);
			// Slot 0 also saves the score record, alongside the pay record.
			saveData((byte) 1);
			saveData((byte) 3);
			break;
		case 1:
		case 2:
		case 3:
			screen.loadScreen(previousMode);
			saveData((byte) 3);
			break;
		case 4:
			screen.unloadScreen((byte) 3);
			screen.loadScreen((byte) 12);
			saveData((byte) 3);
			break;
		case 5:
			screen.loadScreen((byte) 8);
			saveData((byte) 3);
			break;
		}
		itemCounts[selectedIndex] = 0;
	}
	
	/**
	 * Same slot dispatch as useItem but grants nothing and saves only new best results: slot 0
	 * goes to mode 2, slots 1 to 3 to previousMode, slot 4 ends the game, slot 5 goes to mode 8.
	 */
	public final void confirmSelection() {
		switch(selectedIndex) {
		case 0:
			screen.unloadScreen((byte) 3);
			screen.loadScreen((byte) 2);
			break;
		case 1:
		case 2:
		case 3:
			screen.loadScreen(previousMode);
			break;
		case 4:
			screen.gameOver = true;
			if(screen.gameMode == 1) {
				// Example: best {50,40,30,20,10} with score 35 becomes {50,40,35,30,20} after the
				// swaps; a score of 10 or less fails the first test, breaks out and saves nothing.
				int ptr = GameScreen.score;
				for(int i = 0; i < bestScores.length; i++) {
					if(i == 0) {
						if(ptr > bestScores[bestScores.length - 1 - i]) bestScores[bestScores.length - 1 - i] = ptr;
						else break;
					} else if (ptr > bestScores[bestScores.length - 1 - i]) {
						int temp = bestScores[bestScores.length - 1 - i];
						bestScores[bestScores.length - 1 - i] = ptr;
						bestScores[bestScores.length - i] = temp;
					}
					// The save runs only after all five places are checked, so a score that does
					// not beat the last place is never saved.
					if(i == bestScores.length - 1) saveData((byte) 1);
				}
			} else if(screen.gameMode == 0) {
				// previousBestStage receives the old best stage before it is replaced. A tie with
				// the stored value still triggers a save.
				screen.previousBestStage = bestStage;
				if(bestStage <= screen.stage) {
					bestStage = screen.stage;
					saveData((byte) 1);
				}
			}
			screen.loadScreen((byte) 4);
			break;
		case 5:
			screen.loadScreen((byte) 8);
			break;
		}
	}
	
	/**
	 * Hands the URL to the platform, then always exits the app once the request returns; an
	 * exception is printed and the app keeps running.
	 */
	public static void openUrl(String url) {
		try {
			_Project.instance.platformRequest(url);
			_Project.instance.exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
