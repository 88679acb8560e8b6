/*
 * Holds one detail record of two strings and three ints, all set by the constructor and each
 * replaceable by its own setter. The setter names do not match the fields: setHRTFLeftNum and
 * setHRTFLeftFrontNum replace the introduction and content strings, and setHRTFFrontNum,
 * setHRTFRightFrontNum and setHRTFRightNum replace type, line and number.
 */
package cn.tormebex.intoerchat.listview;

public class UserDetailMsg
{
    private String message_detail_introduction;
    private String message_detail_content;
    private int message_detail_type;
    private int message_detail_line;
    private int message_detail_number;

    /**
     * The last argument, message_detail_right, is stored as message_detail_number and is returned
     * by getMessageDetailNumber.
     */
    public UserDetailMsg(String message_detail_introduction, String message_detail_content, int message_detail_type, int message_detail_line, int message_detail_right)
    {
        this.message_detail_introduction = message_detail_introduction;
        this.message_detail_content = message_detail_content;
        this.message_detail_type = message_detail_type;
        this.message_detail_line = message_detail_line;
        this.message_detail_number = message_detail_right;
    }

    public void setHRTFLeftNum(String num)
    {
        this.message_detail_introduction = num;
    }

    public void setHRTFLeftFrontNum(String num)
    {
        this.message_detail_content = num;
    }

    public void setHRTFFrontNum(int num)
    {
        this.message_detail_type = num;
    }

    public void setHRTFRightFrontNum(int num)
    {
        this.message_detail_line = num;
    }

    public void setHRTFRightNum(int num)
    {
         this.message_detail_number = num;
    }

    public String getMessageDetailIntroduction()
    {
        return message_detail_introduction;
    }

    public String getMessageDetailContent()
    {
        return message_detail_content;
    }

    public int getMessageDetailType()
    {
        return message_detail_type;
    }

    public int getMessageDetailLine()
    {
        return message_detail_line;
    }

    public int getMessageDetailNumber()
    {
        return message_detail_number;
    }
}
