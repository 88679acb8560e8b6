/*
 * Stores hrtf_num plus five int values for left, left-front, front, right-front and right, each
 * with a setter that replaces it and a getter that returns it unchanged.
 */
package cn.tormebex.intoerchat.listview;

public class UserHRTF
{
    private int hrtf_num;

    private int hrtf_left_index;
    private int hrtf_leftfront_index;
    private int hrtf_front_index;
    private int hrtf_rightfront_index;
    private int hrtf_right_index;

    /**
     * Leaves all five index fields at 0 until their setters run.
     */
    public UserHRTF(int hrtf_num)
    {
        this.hrtf_num = hrtf_num;
    }

    /**
     * Arguments named with _num go into the matching _index fields, and the getHRTF...Num getters
     * return those fields.
     */
    public UserHRTF(int hrtf_num, int hrtf_left_num, int hrtf_leftfront_num, int hrtf_front_num, int hrtf_rightfront_num, int hrtf_right_num)
    {
        this.hrtf_num = hrtf_num;

        this.hrtf_left_index = hrtf_left_num;
        this.hrtf_leftfront_index = hrtf_leftfront_num;
        this.hrtf_front_index = hrtf_front_num;
        this.hrtf_rightfront_index = hrtf_rightfront_num;
        this.hrtf_right_index = hrtf_right_num;
    }

    public void setHRTFNum(int num)
    {
        this.hrtf_num = num;
    }

    public void setHRTFLeftNum(int num)
    {
        this.hrtf_left_index = num;
    }

    public void setHRTFLeftFrontNum(int num)
    {
        this.hrtf_leftfront_index = num;
    }

    public void setHRTFFrontNum(int num)
    {
        this.hrtf_front_index = num;
    }

    public void setHRTFRightFrontNum(int num)
    {
        this.hrtf_rightfront_index = num;
    }

    public void setHRTFRightNum(int num)
    {
        this.hrtf_right_index = num;
    }

    public int getHRTFNum()
    {
        return hrtf_num;
    }

    public int getHRTFLeftNum()
    {
        return hrtf_left_index;
    }

    public int getHRTFLeftFrontNum()
    {
        return hrtf_leftfront_index;
    }

    public int getHRTFFrontNum()
    {
        return hrtf_front_index;
    }

    public int getHRTFRightFrontNum()
    {
        return hrtf_rightfront_index;
    }

    public int getHRTFRightNum()
    {
        return hrtf_right_index;
    }
}
