/*
 * Shows one of two fixed Chinese help texts in a modal message box whose parent is
 * LicenseChecker.currentShell.
 */
package telleRa;

import javax.swing.JOptionPane;

public class HelpDialog {
    public void showMessage(int helpType){

        // helpType 1 explains the simulated-cache setting (0 or empty turns it off, each unit
        // means 10% of users skip static resources, and the value may not exceed 10), then returns
        // early.
        if(helpType==1){
            JOptionPane.showMessageDialog(LicenseChecker.currentShell, "浏览器页面录制的脚本可能包含了js、css、图片等静态资源；\r\n" +
                    "这些资源可能在首次访问才下载，下载后缓存到浏览器，第二次访问页面就不需要下载了；\r\n" +
                    "为了模拟部分虚拟用户已经缓存资源的场景，可以启用模拟缓存，然后设置百分比用户已经有缓存（即不需要请求脚本里的静态资源）；\n\n" +
                    "0或空表示不模拟缓存，\n" +
                    "1表示10%用户脚本里的静态资源不执行，2表示20%，不能大于10\n" +
                    "例如，值为2表示20%的虚拟用户将不执行脚本里面的静态资源");
            return;
        }

        // Any other helpType, 0 included, shows the comparison of the dedicated-thread and
        // shared-thread execution modes, with their memory advice.
        JOptionPane.showMessageDialog(LicenseChecker.currentShell, "1、独占线程: 每个虚拟用户独占一个或多个线程（模拟浏览器并发时），如果并发量大/线程数多（500以上），可能存在占用内存高与线程切换消耗CPU的情况，导致内存和CPU被线程管理消耗。\r\n" +
                "2、共享线程：使用Actors异步IO，执行器只创建少量线程，这些线程为所有虚拟用户共享使用。避免线程消耗内存与CPU，并发性更强，单个执行器可支持千级、万级、十万级并发，稳定性强。\r\n" +
                "\r\n" +
                "举例：1个线程占用256K，该内存不是虚拟用户运行时处理的内存，而是线程自己就消耗的内存，那么1万个线程（虚拟用户）至少需要占用2.5G，剩余的内存用于业务处理可能不够；另外，大量线程切换也将消耗CPU。\r\n" +
                "\r\n" +
                "共享线程模式，单机可支持10万级别以上并发，主要看电脑内存大小和网络带宽，电脑内存只给业务处理（虚拟用户运行），不会给线程消耗，因此内存更好的利用；还需要注意，虚拟用户使用带宽的总和不能超过网络带宽。\r\n" +
                "\r\n" +
                "配置方面，如果需要单个执行器并发万级甚至10万级的用户，需要修改执行器的启动文件（agent.bat或start.sh），把-Xms576m -Xmx576m 改为更大的内存值，例如4G（-Xms4096m -Xmx4096m），8G（-Xms8192m -Xmx8192m）\r\n" +
                "目前共享线程只支持HTTP/HTTPS、文本协议/二进制协议（Socket）、websocket、MQTT、SIP");
    }

}
