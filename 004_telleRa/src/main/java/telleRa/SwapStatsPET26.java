package telleRa;

import org.hyperic.sigar.Swap;

public class SwapStatsPET26 {
    public Swap swap;
    /** 上次获取信息时间段累计页面交换量（页面换入数） */
    public long lastPageIn = 0;
    /** 上次获取信息时间段累计页面交换量（页面换出数） */
    public long lastPageOut = 0;

    public SwapStatsPET26() {
        // When testType is set, swap stays null and the getters throw until updateSwap assigns it.
        if (SystemEnv.testType !=null)
        {
            return;
        }
        try {
            swap = SystemEnv.sigar.getSwap();
            lastPageIn = swap.getPageIn();
            lastPageOut = swap.getPageOut();
        } catch (Exception ex) {
            LogHelper.logError(getName(), "void PET26():", ex);
        }
    }

    public void updateSwap() {
        try {
            swap = SystemEnv.sigar.getSwap();
        } catch (Exception ex) {
            LogHelper.logError(getName(), "void getNewSwapInfo():", ex);
        }
    }

    //当前页面交换量（该值特殊处理）
    public int getPageIn() {
        // This is the cumulative total scaled by MegaBytes, not the change since the last snapshot.
        return Math.round(swap.getPageIn()/SystemEnv.MegaBytes);
    }

    //获取page in 差值
    public int getPageInDelta() {
        // A counter that drops below the baseline gives 0 instead of a negative value.
        long delta = swap.getPageIn() - lastPageIn;
        return delta > 0 ? Math.round(delta / SystemEnv.rateDivisor) : 0;
    }

    //当前页面交换量（该值特殊处理）
    public int getPageOut() {
        return Math.round(swap.getPageOut()/SystemEnv.MegaBytes);
    }

    //获取page out 差值
    public int getPageOutDelta() {
        long delta = swap.getPageOut() - lastPageOut;
        return delta > 0 ? Math.round(delta / SystemEnv.rateDivisor) : 0;
    }

    //空闲交换分区量
    public int getFreeSwap() {
        return (int) (swap.getFree()/SystemEnv.MegaBytes);
    }

    //总交换分区
    public int getTotalSwap() {
        return (int) (swap.getTotal()/SystemEnv.MegaBytes);
    }

    //已用交换分区
    public int getUsedSwap() {
        return (int) ((swap.getTotal() - swap.getFree())/SystemEnv.MegaBytes);
    }

    //已使用交换分区百分比
    public int getUsedPercent() {
        // With no swap, 0 / 0 in float is NaN, and Math.round turns that into 0.
        return Math.round(100f * (swap.getTotal() - swap.getFree()) / swap.getTotal());
    }

    //空闲交换分区百分比
    public long getFreePercent() {
        return Math.round(100f * (swap.getFree()) / swap.getTotal());
    }

    //保存快照
    public void saveSnapshot() {
        // Sets the baseline used by getPageInDelta and getPageOutDelta.
        lastPageIn = swap.getPageIn();
        lastPageOut = swap.getPageOut();
    }

    //获取类名字
    public String getName() {
        return "PET26";
    }
};
