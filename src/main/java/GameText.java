/********************************************************
 *        游戏文字内容
 */
public class GameText {
    /**
     * Each array entry is one pre-wrapped display line, so the line breaks are fixed here rather
     * than computed. Adding, removing or reordering entries changes what is shown.
     */
    public static String[] introLines =
            {"欢迎进入江湖残局秘籍档案室，",
                    "这里汇集了众多经典江湖残局，",
                    "每本秘籍１２章节，每章节解盘",
                    "后将获的相应的积分与称谓。当",
                    "修炼完一本秘籍后必定会让你的",
                    "棋艺得到进展，还等什么！！",
                    "  按任意键赶快开始吧！"};

    public static String[] modeLines =
            {"没错！本模式所有棋盘只需一步",
                    "即可将对方将死！鹿死谁手，一",
                    "锤定音！",
                    "内含上百种残局随机闯关，第一",
                    "局３０秒，第二局后１０秒，时",
                    "间可累加（总计不超过３０秒）",
                    "  按任意键马上闯关！"};

    /**
     * Messages are picked by array index, so keep the order when inserting new ones.
     */
    public static String[] warningLines =
            {"已经使用一次炸弹，不能重复使用！",
                    "所选的棋子不能被炸！",
                    "此模式下无法使用该功能！",
                    "开局已偏移路线，是否重新开局？",
                    "无法悔棋",
                    "已经使用一次，不能重复使用！"};

    /**
     * No initializer, so this stays null until some code assigns it.
     */
    public static String lastMessage;

    /**
     * Section headings are ordinary entries among the text lines. One source line holds two
     * entries, which still count as two display lines.
     */
    public static String[] helpLines =
            {"   〈游戏简介〉   ",
                    "象棋江湖，楚汉倒戈，谁与",
                    "将帅争锋！漫漫棋圣路，幽",
                    "幽残局行，鹿死谁手，一锤",
                    "定音！内含高智能初中高等",
                    "级ＡＩ，梅兰竹菊四种风格",
                    "棋盘，数百局超经典江湖残",
                    "局，创新一步为盟闯关模式",

                    "   〈游戏操作〉   ",
                    "２／８ 键　　上／下移动",
                    "４／６ 键　　左／右移动",
                    "左软／５键　　确   定",
                    "右 软 键　　功能／返回",

                    "   〈模式介绍〉   ",
                    "  棋圣之路：该模式进行",
                    "游戏获得相应经验值，用户",
                    "角色通过升级不同级别赋予",
                    "不同称号，终极为棋圣",
                    "  江湖残局：遗留在民间",
                    "的５本经典江湖残局秘籍，",
                    "每个秘籍有１２个残局棋谱",
                    "，破解残局将获得相应积分", "及称谓。",

                    "  一步为盟：数百盘残局",
                    "随机闯关，第一局３０秒，",
                    "第二局开始１０秒，剩余时",
                    "间可累加（总计时间最多不",
                    "超过２０秒），以最高闯关",
                    "数做为统计会附以称谓"};

    public static String[] menuLines = {"江湖残局", "一步为盟", "游戏帮助", "退出游戏"};

    public static String[] resultLines = {"重新开始", "观看回放", "返回菜单"};

    /**
     * Index 0 is the human side and index 1 the computer.
     */
    public static String[] playerNames = {"玩家", "电脑"};

    /**
     * Fourteen single-character names, one per char: the first seven are one side's pieces (帅 to
     * 兵), the last seven the other side's (将 to 卒), in matching order.
     */
    public static String pieceNames = "帅仕相马车炮兵将士象马车炮卒";

    public static String[] boardWords = {"失败", "时间到", "将军", "第", "局", "步", "剩余", "时间", "闯关", "最高纪录"};

}
