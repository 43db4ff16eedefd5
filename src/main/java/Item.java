/**
 * Describes one shop or equipment item chosen by a fixed id, plus a progress counter capped at 99
 * that advance raises and remaining and isComplete read.
 */
public class Item {
	public Item(int which) {
		// kind is always 0 here, and description is reset so that only ids which assign it (0 to
		// 4, 20, 21) carry text.
		kind=0;index = (byte)which;description=null;
		// Ids 0 to 4 leave attack and defence at 0, and ids outside 0 to 21 leave name null and
		// price 0.
		switch(which){
		case 0:name="草药";price=100;effect=20;;power=4;description="恢复20点生命";break;
		case 1:name="药丸";price=350;effect=40;;power=4;description="恢复40点生命";break;
		case 2:name="秘药";price=1000;effect=100;power=4;description="恢复100点生命";break;
		case 3:name="回魂丹";price=2500;effect=0;power=4;description="治疗受伤并恢复生命";break;
		case 4:name="索命符";price=5000;effect=20;power=2;description="所有敌人生命下降20%";break;
		case 5:name="铁剑";price=50;effect=7;power=20;attack=7;defence=20;break;
		case 6:name="钢剑";price=2000;effect=14;power=45;attack=7;defence=30;break;
		case 7:name="铁弓";price=50;effect=5;power=15;attack=5;defence=20;break;
		case 8:name="钢弓";price=2000;effect=12;power=35;attack=5;defence=30;break;
		case 9:name="铁枪";price=50;effect=8;power=20;attack=3;defence=20;break;
		case 10:name="钢枪";price=2000;effect=16;power=30;attack=3;defence=30;break;
		case 11:name="布拳套";price=50;effect=8;power=30;attack=8;defence=30;break;
		case 12:name="皮拳套";price=2000;effect=16;power=50;attack=8;defence=40;break;
		case 13:name="发石器";price=50;effect=15;power=5;attack=1;defence=20;break;
		case 14:name="落石器";price=2000;effect=30;power=15;attack=1;defence=30;break;
		case 15:name="方天画戟";price=10000;effect=18;power=100;attack=8;defence=50;break;
		case 16:name="倚天剑";price=10000;effect=17;power=50;attack=8;defence=80;break;
		case 17:name="偃月刀";price=5000;effect=18;power=20;attack=1;defence=30;break;
		case 18:name="孙子兵法";price=100;effect=10;power=20;attack=7;defence=20;break;
		case 19:name="孟德新书";price=2000;effect=25;power=30;attack=7;defence=30;break;
		case 20:name="家传药谱";price=50;effect=10;power=60;attack=7;defence=20;description="恢复少量体力的装备";break;
		case 21:name="华佗遗书";price=2000;effect=20;power=60;attack=7;defence=30;description="恢复较多体力的装备";break;
		}
	}
	public boolean advance(int n) {//进度增加n，最多到99；超出时返回false
		boolean r;
		progress+=n;
		// Overshoot clamps to 99 and reports false: progress 95 plus 10 gives 105, which is stored
		// as 99. Landing exactly on 99 still returns true.
		if(progress>99){
			progress = 99;r=false;
		}else r=true;
		return r;
	}
	public byte remaining() {
		// Counts down to 0 as progress reaches the cap; progress 40 leaves 59.
		return (byte)(99-progress);
	}
	public boolean isComplete() {
		return progress>=99;
	}
	byte power,effect;
	byte kind,attack,defence,index,progress=0;
	String name;
	String description;
	int price;
}
