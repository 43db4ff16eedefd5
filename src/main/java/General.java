/**
 * Builds one character's stats from a fixed table keyed by an integer id, then lets those stats
 * grow. The constructor picks the row and hands it to init, which scales five ability scores by
 * 100 while phase, move range and blood stay as given. levelUp adds per-level gains from a
 * seven-entry array. setGrowth derives that array from the general's own current values.
 */
public class General {//各角色属性
	public General(int which) {//构造函数
	// Ids outside -1 to 81 match no case, so the fields keep Java defaults: a null name and zero
	// stats, the same as id -1.
	switch(which){//完成对各个角色属性的初始化
	case -1:init(null,0,0,0,0,0,0,0,0);break;
	case 0:init("曹操",8,7,7,6,12,8,5,25);break;
	case 1:init("曹仁",4,8,6,7,5,6,5,22);break;
	case 2:init("关羽",9,11,6,6,5,9,7,25);break;
	case 3:init("刘备",8,4,4,5,7,5,5,60);break;
	case 4:init("夏侯惇",3,10,6,7,4,5,5,24);break;
	case 5:init("吕布",10,15,10,10,2,12,9,50);break;
	case 6:init("夏侯渊",4,8,5,9,7,8,5,18);break;
	case 7:init("诸葛亮",5,2,3,9,15,8,3,15);break;
	case 8:init("典韦",1,11,8,9,4,10,4,30);break;
	case 9:init("张辽",3,8,7,8,8,9,6,22);break;
	case 10:init("郭嘉",5,4,5,5,17,8,3,15);break;
	case 11:init("店主",0,0,0,0,0,0,0,0);break;
	case 12:init("步兵",0,5,5,5,5,5,4,12);break;
	case 13:init("弓骑兵",4,4,5,4,8,5,5,15);break;
	case 14:init("曹洪",0,7,9,8,6,8,4,27);break;
	case 15:init("李典",0,8,8,7,7,9,4,28);break;
	case 16:init("曹休",0,5,6,6,6,7,4,25);break;
	case 17:init("波才",0,4,4,5,5,4,3,18);break;
	case 18:init("张宝",0,3,5,6,6,6,3,20);break;
	case 19:init("李傕",0,5,5,6,4,6,3,20);break;
	case 20:init("蔡和",0,6,6,5,6,6,4,22);break;
	case 21:init("魏续",0,6,7,6,6,7,4,21);break;
	case 22:init("胡车儿",0,9,8,9,5,9,6,30);break;
	case 23:init("高云云",0,7,7,8,8,14,5,20);break;
	case 24:init("曹豹",0,6,6,5,6,7,5,28);break;
	case 25:init("张合",3,7,7,5,8,8,5,22);break;
	case 26:init("高览",3,7,8,5,5,7,5,23);break;
	case 27:init("颜良",3,8,9,9,4,8,5,25);break;
	case 28:init("文丑",3,10,6,8,3,9,6,26);break;
	case 29:init("程远志",3,5,4,6,4,5,5,20);break;
	case 30:init("曹昂",3,4,5,5,5,6,4,20);break;
	case 31:init("徐晃",3,9,8,6,5,8,5,23);break;
	case 32:init("百姓",0,1,1,1,1,1,1,5);break;
	case 33:init("高顺",3,6,7,4,6,6,4,20);break;
	case 34:init("赵云",3,7,10,10,6,10,6,24);break;
	case 35:init("程海灵",3,5,14,3,7,5,5,22);break;
	case 36:init("蔡瑁",3,6,7,6,7,7,5,25);break;
	case 37:init("张绣",3,5,6,6,5,5,5,25);break;
	case 38:init("蹋顿",3,8,7,8,6,8,8,40);break;
	case 39:init("卞氏",6,2,3,3,6,6,3,10);break;
	case 40:init("貂蝉",6,3,2,3,4,4,3,12);break;
	case 41:init("楚小觅",6,4,3,3,6,5,4,10);break;
	case 42:init("吕威璜",2,5,5,7,4,7,4,13);break;
	case 43:init("赵叡",2,5,5,7,4,7,3,14);break;
	case 44:init("曹纯",2,5,6,9,6,8,4,15);break;
	case 45:init("袁熙",2,5,5,7,4,7,4,20);break;
	case 46:init("文聘",2,8,3,8,4,8,4,17);break;
	case 47:init("乐进",2,6,6,8,5,9,4,14);break;
	case 48:init("蔡中",2,5,5,7,4,7,3,12);break;
	case 49:init("张梁",2,5,5,7,4,7,3,13);break;
	case 50:init("弓箭手",2,5,5,6,5,8,3,10);break;
	case 51:init("骑兵",3,6,6,6,6,6,5,20);break;
	case 52:init("于禁",7,13,5,5,5,6,3,12);break;
	case 53:init("侯成",7,11,6,6,6,6,3,11);break;
	case 54:init("刘琮",7,7,7,5,5,7,4,13);break;
	case 55:init("王老汉",7,18,3,3,3,3,3,5);break;
	case 56:init("袁绍",8,5,6,5,5,6,5,25);break;
	case 57:init("董卓",8,10,10,3,6,7,5,30);break;
	case 58:init("夏侯恩",4,5,5,8,5,8,6,21);break;
	case 59:init("袁谭",4,5,5,7,4,7,5,17);break;
	case 60:init("曹性",4,5,5,7,4,7,5,16);break;
	case 61:init("李烨",4,7,4,7,7,4,4,25);break;
	case 62:init("郭汜",4,5,5,7,4,7,4,18);break;
	case 63:init("田丰",5,3,3,9,13,8,4,10);break;
	case 64:init("郭图",5,3,3,7,7,8,3,10);break;
	case 65:init("贾诩",5,3,4,5,14,7,3,10);break;
	case 66:init("荀文若",5,3,3,6,14,6,3,11);break;
	case 67:init("周瑜",5,8,6,9,16,8,6,20);break;
	case 68:init("陈宫",5,3,2,12,12,9,4,10);break;
	case 69:init("罗翔宇",5,1,1,2,15,8,6,10);break;
	case 70:init("李儒",5,3,5,9,12,8,3,10);break;
	case 71:init("张角",5,1,7,6,9,8,2,13);break;
	case 72:init("沮授",5,2,4,9,11,6,3,11);break;
	case 73:init("荀攸",5,2,2,11,11,10,3,10);break;
	case 74:init("程昱",5,5,5,9,12,7,3,15);break;
	case 75:init("黄祖",5,4,5,9,7,8,4,15);break;
	case 76:init("徐庶",5,3,3,9,13,6,4,12);break;
	case 77:init("鲁肃",5,5,2,11,13,5,3,10);break;
	case 78:init("许储",1,11,5,10,5,11,4,30);break;
	case 79:init("张飞",1,12,8,9,4,10,4,35);break;
	case 80:init("金鹏",1,18,1,3,6,12,4,40);break;
	case 81:init("淳于琼",1,9,8,9,4,5,4,28);break;
		}
	}
	/**
	 * Arguments come in table units. The five ability scores are multiplied by 100 and narrowed to
	 * short, so case 0's mental 7 is kept as 700. bloodVolume is stored unscaled, and phase and
	 * movearea are narrowed to byte.
	 */
	private void init(String name,int phase,int mental,int level,int leadship,int intrigu,int power,int movearea,int bloodVolume) {//为具体的一个角色属性赋值
		this.name=name;
		this.phase=(byte)phase;
		this.mental=(short)(mental*100);
		this.level=(short)(level*100);
		this.leadship=(short)(leadship*100);
		this.intrigu=(short)(intrigu*100);
		this.power=(short)(power*100);
		this.movearea=(byte)movearea;
		this.bloodVolume=(short)(bloodVolume);
	}
	/**
	 * p needs at least seven entries: indexes 0 to 4 feed the five scaled stats in that order, and
	 * each is multiplied by up.
	 */
	public void levelUp(int up, short[] p) {//按成长值提升各项属性，血量按后两项成长的平均值增加
		this.mental+=up*p[0];
		this.level+=up*p[1];
		this.leadship+=up*p[2];
		this.intrigu+=up*p[3];
		this.power+=up*p[4];
		// Addition binds tighter than the shift, so this is the halved sum: p[5]=2 and p[6]=3 give
		// 5>>1=2 per level. Compound assignment narrows the result back to short.
		this.bloodVolume+=up*(p[5]+p[6]>>1);
	}
	/**
	 * Raises a general fresh from the table by stance levels through levelUp, each stat growing a
	 * tenth of its own value a level. The growth is the same for every side.
	 */
	public void setGrowth(int stance, int side) {//按自身属性的十分之一成长stance级
		// Integer division drops fractions, and both blood entries equal bloodVolume/10, so the
		// halved sum in levelUp adds exactly that. bloodVolume 25 gives 2 a level and stance 3
		// adds 6; mental 700 gives 70 a level and reaches 910.
		short[] p={(short)(mental/10),(short)(level/10),(short)(leadship/10),(short)(intrigu/10),(short)(power/10),(short)(bloodVolume/10),(short)(bloodVolume/10)};
		levelUp(stance,p);
	}
	/**
	 * All but bloodVolume hold ability scores times 100, as set by init.
	 */
	short leadship, level, mental, bloodVolume, power, intrigu;
	String name;
	byte phase,movearea;
	
}
