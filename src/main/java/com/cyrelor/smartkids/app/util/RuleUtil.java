/*
 * Maps a login-time count and a help count onto tiered levels with progress percentages, and
 * combines a grade and help count into a score; all three methods are static, stateless and
 * independent.
 */
package com.cyrelor.smartkids.app.util;

public class RuleUtil {

    /**
     * Returns {level 1-20, band 0-3, step 0-4, percent 0-100}; bands span 8, 24, 72 and 216 units,
     * five steps each. Example 100: band 1, step (100-40)/24=2, level 8, percent 12*100/24=50.
     * Negative input leaves all zeros.
     */
    public static long[] gradeDispose(long _loginTime) {
        long[] grades = new long[4];
        if (0 <= _loginTime && _loginTime < 40) {
            grades[0] = (_loginTime / 8) + 1;
            grades[1] = 0;
            grades[2] = (_loginTime / 8);
            grades[3] = ((_loginTime % 8) * 100) / 8;
        }
        if (40 <= _loginTime && _loginTime < 160) {
            grades[0] = ((_loginTime - 40) / 24) + 6;
            grades[1] = 1;
            grades[2] = (_loginTime - 40) / 24;
            grades[3] = (((_loginTime - 40) % 24) * 100) / 24;
        }
        if (160 <= _loginTime && _loginTime < 520) {
            grades[0] = ((_loginTime - 160) / 72) + 11;
            grades[1] = 2;
            grades[2] = (_loginTime - 160) / 72;
            grades[3] = (((_loginTime - 160) % 72) * 100) / 72;
        }
        if (520 <= _loginTime && _loginTime < 1600) {
            grades[0] = ((_loginTime - 520) / 216) + 16;
            grades[1] = 3;
            grades[2] = (_loginTime - 520) / 216;
            grades[3] = (((_loginTime - 520) % 216) * 100) / 216;
        }
        if (1600 <= _loginTime) {
            grades[0] = 20;
            grades[1] = 3;
            grades[2] = 4;
            grades[3] = 100;
        }
        return grades;
    }

    /**
     * Returns {tier 0-4, percent}; tiers span 20, 40, 80 and 160 units, so help 100 gives tier 2
     * and 40*100/80=50. Negative input returns {0,0}.
     */
    public static int[] integral(long help) {
        int[] integral = new int[2];
        if (0<=help&&help<20) {
            integral[0]=0;
            integral[1]=(int)(help*100/20);
        }
        if (20<=help&&help<60) {
            integral[0]=1;
            integral[1]=(int)((help-20)*100/40);
        }
        if (60<=help&&help<140) {
            integral[0]=2;
            integral[1]=(int)((help-60)*100/80);
        }
        if (140<=help&&help<300) {
            integral[0]=3;
            integral[1]=(int)((help-140)*100/160);
        }
        if (300<=help) {
            integral[0]=4;
            integral[1]=100;
        }
        return integral;
    }

    /**
     *根据等级，帮助计算最高得分
     * @param _grade
     * @param _help
     */
    public static int maxScore(long _grade,int _help){
        int maxScore;
        // _help*180 is int multiplication, added to the long product, then narrowed to int; grade
        // 8, help 3 gives 800+540=1340.
        maxScore= (int) ((_grade*100)+(_help*180));
        return maxScore;
    }

}
