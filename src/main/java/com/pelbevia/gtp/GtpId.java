/*
 * Holds the Java-side state of one GTP session: message header defaults, connection and security
 * settings, queue and transfer bookkeeping, the last error codes, batch counters, and the
 * constants those fields take. GtpClient keeps one instance and passes it to the login, transfer,
 * delete and remote-scan calls in ClientKernel. It reads errors and counters back through the
 * getters afterwards. Only the log name and write-log flag have setters. POINTER_T_SIZE is the
 * native pointer width in bytes, found by shifting the sun.arch.data.model property right by 3, so
 * "64" gives 8 and "32" gives 4. If that property is unset, parseInt throws and the class fails to
 * initialize.
 */
package com.pelbevia.gtp;

import java.util.Properties;

public class GtpId {
    public byte[] MsgId = null;

    public byte[] CorrMsgId = null;// 相关消息ID

    /**
     * Kept as a String that starts at "0", not as a numeric field.
     */
    public String FileSize = "0";// 文件大小

    public String Reserve = "";// 预留字段

    private int msgloc;

    public short OffSet = 0;

    public char MsgOperateType;

    /**
     * These header defaults take the int constants declared further down. Each is a compile-time
     * constant small enough for char, so VerNo starts at 7, msgGroupStatus at 0, MsgOrigin at 0,
     * msgPersistence at 1, msgPriority at 4 and MsgType at 0.
     */
    public char VerNo = TLQVER_7;// 版本号

    public String DestQName;//目的消息队列名称

    public String msgGroupID = "";

    public int msgGroupSeq = 0;

    public char msgGroupStatus = TLQGROUP_NOTIN;

    public char MsgOrigin = TLQORIGIN_AP;

    public int OrgMsgLen = 0;

    public int EvTime = 0;

    public int EvStyle = 0;

    protected int UserPropertyLen = 0;

    protected int UserPropertyNum = 0;

    public char msgSubFlag = 0;

    /**
     * Fixed at 65 bytes, and private with no accessor, so the shown Java code never reads or
     * resizes it.
     */
    private byte[] UsrContext = new byte[65];// 用户相关数据

    public char msgPersistence = TLQPER_Y; // 消息持久标志，该消息存在期间是否存盘的依据

    /**
     * Starts at -1 rather than 0. CliBrokerId and ssid below also start at -1, while the other int
     * fields start at 0.
     */
    public int Expiry = -1;// 消息存在时间

    public char msgPriority = TLQPRI_NORMAL;// 消息优先级，0-9级，通常为4

    public byte[] MsgOperateInfo;

    public int RollbackCount = 0;// 回滚次数

    public String msgSrcNode = "";// 消息源主机信息

    public int PutDateTime = 0;// 放入消息时间

    public char MsgType = BUF_MSG;// 消息类型

    public int MsgSize = 0;

    private byte[] pTran;

    private int BrokerId;

    private int tlqerrno;

    private String LogName;

    private String FilesDir;

    private String ConnId;
    private int RetransFlag;
    private String HostName;
    private int ListenPort;
    private int ConnTime;
    private int BlockSize;
    private int NeedBlockReply;// 是否需要块确认
    private int ReplyTmout;// 块确认超时
    public char RenamedFlag = 0;// 文件消息上传时是否已做重命名处理
    private String UserName;

    private String Password;

    public byte[] CryptCompFlag = new byte[2];

    private String SecExitLibName;

    private String SecExitNetName;

    private String SecExitTransportName;

    private String SecExitMessageName;

    private int SecExitFlag;

    private String SecNetData;

    private String SecSndData;

    private String SecRcvData;

    private int Index;

    private int Flag;

    private String Sequence;

    private int QcuId;

    private String GroupId;

    private String TransId;

    private String SrcNode;

    private int rval;

    private String QCUName;

    private int LinkInfoIndex;

    private String ClientId;

    private int CliBrokerId = -1; // 定义ClientId的Broker标识

    private int ssid = -1;

    private int PrgPID; // 进程PID号

    private byte[] ThreadId; // TLQ连接的线程ID

    private int SessonId; // 会话的唯一标识ID

    private int PrgType; // 连接程序类型

    private int RgsLoc; // 注册位置信息

    private byte[] buf;

    private String GroupID;

		private int GroupSeq;

		private char GroupStatus;

		private int Expirty;

		private char Priority;

		private char Persistence;

		private String QueName;

		private int GroupTid;

		private int TransTid;

		private int MsgNum;

		private int GroupMsgNum;

		private String qcuName;

		private int qcuId;

		private int qin;

		private int qout;

		private int qaux;

		private int semId;

    private byte[] shmp;

    private byte[] FreeSndBufLinkHandle;

    private byte[] FreeRcvBufLinkHandle;

    private byte[] sndBuf; // 发送缓存指针

    private byte[] rcvBuf; // 接收缓存指针

		private int SubFlag;

		public String Topic;

		public String optQueName;

		public char RemoveFileFlag;

    public int MatchOption;

    public char MsgIdFlag;

    public int OperateType;

    public String Selector;

		protected int SelectorLen;

		public int ReportType;

		public String ReportQName;

		public char AckMode;

    public int WaitInterval;

    public char DelState;

    public int DelType;

    public int BrowseOption;

    public char PubSubScope;

    public char optVerNo;

    public short offSet;

    public int TempQueId;

    public int TempTopicId;

    private static final int THREADID_T_SIZE = 16;

    // 本地机器的pointer_t大小
    public static final int POINTER_T_SIZE = Integer.parseInt(System.getProperty("sun.arch.data.model")) >> 3;

    // 持久化
    private static final int TLQPER_Y = 1;

    // 非持久化
    private static final int TLQPER_N = 0;

    // 按队列/主题的配置决定是否持久化
    private static final int TLQPER_AS_QUEDEF = -1;

    // 消息优先级，0-9之间，通常为4
    private static final int TLQPRI_NORMAL = 4;

    // GTP的优先级最小值
    private static final int TLQPRI_LOW = 0;

    // GTP的优先级中间值
    private static final int TLQPRI_MID = 4;

    // GTP的优先级最大值
    private static final int TLQPRI_HIGH = 9;


    public static final int TLQORIGIN_AP = 0; // 原始消息是由C API发送

    public static final int TLQORIGIN_JMS = 1; // 原始消息是由JMS发送

    public static final int TLQORIGIN_THINCLI = 2; // 消息来自轻量级客户端

    /**
     * The two flags are distinct bits, so both can be set together: 0x01 | 0x02 gives 0x03.
     */
    public static final int TLQOPER_COMPRESS = 0x01; // 压缩标志

    public static final int TLQOPER_EXIT = 0x02; // 用户出口标志

    /**
     * Message type codes. MsgType starts at BUF_MSG, which is 0.
     */
    public static final int BUF_MSG = 0; // 缓冲区类型（默认）

    public static final int FILE_MSG = 1; // 文件类型

    public static final int EVENT_MSG = 2; // 事件通告类型

    public static final int TRIGGER_MSG = 3; // 触发消息类型

    public static final int TLQGROUP_NOTIN = 0; //消息不属于任何组

    public static final int TLQGROUP_IN = 1; //消息属于一个组且组还未结束

    public static final int TLQGROUP_LAST = 2; //消息属于一个组且是组中的最后一条消息

    public static final int TLQVER_0 = 0;

    public static final int TLQVER_7 = 7;

    /**
     * These fields are public and repeat the private connection and security fields above with a
     * Con prefix, so code outside the class can assign them directly.
     */
    public int ConBrokerId;

    public String ConLogFileName;

    public String ConFilesDir;

    public String ConConnId;

    public int ConRetransFlag;

    public String ConHostName;

    public int ConListenPort;

    public int ConConnTime;

    public int ConBlockSize;

    public int ConNeedBlockReply;

    public int ConReplyTmout;

    public String ConUserName;

    public String ConPassword;

    public String ConSecExitLibName;

    public String ConSecExitNetName;

    public String ConSecExitTransportName;

    public String ConSecExitMessageName;

    public int ConSecExitFlag;

    public String ConSecNetData;

    public String ConSecSndData;

    public String ConSecRcvData;

    private String ip;
    private int port;
    private int timeout;
    private char overwrite;
    private char createDir;
    private char subDir;
    private char checkBusy;
    private String fileNameFilter;
    private char cryptcompress;
    private int cryptMethod;
    private int serviceid;

    private String sessionID;

		public static final int TLQMIF_NEW = 0x00;  // 新符号位标志

		public static final int TLQMIF_USER = 0x01; // USER标志

    // 私有变量
		private String userName;
		private int tlqExpno = 0;

		private int tlqsysExpno = 0;

		private String tlqcause = null;

		private int gtptlqExpno = 0; // TLQ的错误号

		private int gtptlqsysExpno = 0; // TLQ的系统错误号

		private String gtptlqcause = null; // TLQ的错误原因

		/**
		 * GtpClient.getGtpErrNo, getGtpsysErrNo and getGtpErrStr read these. No shown Java code
		 * assigns them, so they stay 0 and null unless written from outside these classes.
		 */
		private int gtpErrNo; // gtp的错误号

		private int gtpsysErrNo; // gtp的系统错误号

		private String gtpErrStr; // gtp的错误原因

		/**
		 * GtpClient.gtp_Logout makes the native logout call only when this is non-zero. A session
		 * whose address was never set therefore counts as not logged in, and logout returns 0.
		 */
		private long address; // gtp环境C指针地址

    /**
     * logname and writelog are the only fields with setters, and GtpClient.setLogname and
     * setWritelog forward to them.
     */
    private String logname;

    private int writelog;

    /**
     * Batch counters exposed through getTotalFileNumber, getSuccNumber and getFailNumber. GtpList
     * keeps its own succNum, failNum and total.
     */
    private int totalNum;

    private int succNum;

    private int failNum;

    private int userRetCode;

		/**
		 * Each property name string equals its own constant name.
		 */
		public static final String JMS_TLQ_Compressed = "JMS_TLQ_Compressed";
		public static final String JMS_TLQ_Encrypted = "JMS_TLQ_Encrypted";
		public Properties Conproperties;
    private Properties properties;

    private byte[] propStr;

    private byte[] data;

    // 发送消息确认模式：自主确认
    public static final int TLQACK_USER = 0x00;

    // 发送消息确认模式：自动确认
    public static final int TLQACK_AUTO = 0x01;

    // 消息接收结束时提交
    public static final int TLQACK_COMMIT = 0x01;

    // 消息接收结束时回滚
    public static final int TLQACK_ROLLBACK = 0x00;

    // 队列消息处理完成后删除物理文件
    public static final int REMOVEFILE = 0x01;

    // 队列消息处理完成后不删除物理文件
    public static final int NOTREMOVEFILE = 0x00;

    // 任务状态掩码，取所有状态（就绪，发送中，接收中）
    public static final int TLQSTATE_ALL = 0x07;

    // 任务状态掩码，取就绪状态
    public static final int TLQSTATE_READY = 0x01;

    // 任务状态掩码，取发送中状态
    public static final int TLQSTATE_SENDING = 0x02;

    // 任务状态掩码，取接收中状态
    public static final int TLQSTATE_RECEIVING = 0x04;

    // 操作打开类型：获取消息（缺省）
    public static final int TLQOT_GET = 0;

    // 操作打开类型：仅浏览消息
    public static final int TLQOT_BROWSE = 1;

    // 操作打开类型：仅投递消息
    public static final int TLQOT_PUT = 2;

    // 操作打开类型：发布消息
    public static final int TLQOT_PUB = 3;

    // 操作打开类型：取消发布
    public static final int TLQOT_DELPUB = 4;

    // 操作打开类型：订阅
    public static final int TLQOT_SUB = 5;

    // 操作打开类型：取消订阅
    public static final int TLQOT_DELSUB = 6;

    // *** 消息匹配类型选择项 ***/
    // 匹配所有消息
    public static final int TLQMATCH_NONE = 0x00;

    // 匹配消息ID
    public static final int TLQMATCH_MSGID = 0x01;

    // 匹配相关消息ID
    public static final int TLQMATCH_CORRMSGID = 0x02;

    // 匹配消息类型
    public static final int TLQMATCH_MSGTYPE = 0x04;

    // 匹配组消息
    public static final int TLQMATCH_GROUPID = 0x08;

    // 匹配消息优先级
    public static final int TLQMATCH_PRIORITY = 0x10;

    // 匹配消息来源节点
    public static final int TLQMATCH_SRCNODE = 0x40;

    // 匹配消息持久性
    public static final int TLQMATCH_PERSISTENCE = 0x80;

    // 匹配事件类型
    public static final int TLQMATCH_EVSTYLE = 0x100;

    // 匹配事件发生时间
    public static final int TLQMATCH_EVTIME = 0x200;

    /**
     * Browse option bits. Each is a distinct power of two from 0x01 to 0x40, so they can be OR-ed:
     * TLQBP_START | TLQBL_LOCK gives 0x14.
     */
    public static final int TLQBMR_DESC = 0x01;

    public static final int TLQBMR_ALL = 0x02;

    public static final int TLQBP_START = 0x04;

    public static final int TLQBP_CURRENT = 0x08;

    public static final int TLQBL_LOCK = 0x10;

    public static final int TLQBL_UNLOCK = 0x20;

    public static final int TLQBL_SHARE = 0x40;

    // 状态同步服务范围为：只在本地同步
    public static final int TLQPSS_LOCAL = 0x01;

    // 状态同步服务范围为：只在全局同步
    public static final int TLQPSS_GLOBAL = 0x02;

    /**
     * Returns gtptlqExpno, not tlqExpno. getTlqsysExpno likewise reads gtptlqsysExpno, while
     * getTlqcause reads tlqcause.
     */
    public int getTlqExpno() {
        return gtptlqExpno;
    }

    public int getTlqsysExpno() {
        return gtptlqsysExpno;
    }

    public String getTlqcause() {
        return tlqcause;
    }

    public int getGtpErrNo() {
        return gtpErrNo;
    }

    public int getGtpsysErrNo() {
        return gtpsysErrNo;
    }

    public String getGtpErrStr() {
        return gtpErrStr;
    }

    public void setLogname(String logname) {
        this.logname = logname;
    }

    public void setWritelog(int writelog) {
        this.writelog = writelog;
    }


		public long getAddress()
		{
			return address;
		}


		public int getTotalFileNumber()
		{
			return totalNum;
		}

    public int getSuccNumber() {
        return succNum;
    }

    public int getFailNumber() {
        return failNum;
    }

    public int getUserRetCode() {
        return userRetCode;
    }


}
