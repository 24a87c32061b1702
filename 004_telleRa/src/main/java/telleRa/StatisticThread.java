package telleRa;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 定时生成报文内容
 */
public class StatisticThread extends Thread{
    public boolean running=false;
    /** 监控项，键为监控描述中的一行 */
    HashMap<String,MonitorItem> items=new HashMap<String,MonitorItem>();
	MonitorConfig config;
	int sleepMillis=998;
	public int tick=0;//启动时运行时间(秒)
	public Sender sender;
	Poller poller;

	public StatisticThread(MonitorConfig config){
		if(Log.logger.isInfoEnabled())Log.info(tag(),"public PET4()");
		this.config=config;
	}

	/**
	 * 定时生成报文，周期由initialStatistic指定
	 */
	public void run() {
        try{
            running=true;
            this.sender=new Sender(this,config);
            this.sender.start();
            if(MonitorLoader.pendingItem!=null){
                this.poller=new Poller(this);
                this.poller.start();
            }
            Log.info("statistic runnig...");

            long m1=System.nanoTime(),m3,m4;
            byte[] bytes = new byte[4];
            // With newFormat, one pass is collected before the first sleep. flush(false) resets
            // the buffer afterwards, so none of it reaches the sender.
            if(Monitor.newFormat!=null){ // 先采集一次，不发送
                this.flush(false);
            }

            // sleepMillis stays 998 unless initialStatistic set it.
            Thread.sleep(this.sleepMillis);
            while (this.running) {//循环获取指标数据和发送
                m3=System.nanoTime();
                // tick counts intervals, not measured time. It goes out as the 4-byte header of
                // each message, ahead of the items written by flush.
                this.tick+=Monitor.intervalSeconds;
                Bytes.putValue(this.tick,4,bytes,0);
                Monitor.buffer.write(bytes);
                this.flush(true);
                //比当前周期时间少是中断,比当前周期时间多是超时,
                m4=System.nanoTime();
                // Milliseconds the schedule is behind: time since m1 minus tick seconds, plus this
                // cycle's own work. With interval 1, tick 5, 5.010 s since m1 and 30 ms of work,
                // (5.010e9 - 5e9 + 0.03e9)/1e6 = 40, so the sleep is 998 - 40 = 958 ms. At 998 or
                // more no sleep happens. The long literal keeps tick times 10^9 in long
                // arithmetic.
                int interrupt=(int)((m4-m1-(Long)(this.tick*1000000000l)+m4-m3)/1000000l);
                if (this.sleepMillis > interrupt){
                    Thread.sleep(this.sleepMillis - interrupt);
                }
            }
        }catch(Exception e){
            Log.error(tag(),"void run():",e);
        }
		// Reached after the loop ends or after any exception; it clears the description and the
		// items.
		finish();
	}

	/**
	 * 创建监控项并登记
	 */
	public MonitorItem createItem(String serviceKey,Object instance,int i){
		MonitorItem item=new MonitorItem();
		try{
			item.data=instance;
			// Codes follow position i, comma-separated. For "cpu,-1@11111,11113" with i at '@',
			// the entries become {11111,11} and {11113,13}: the full code, then its last two
			// digits, which the write methods switch on. A one-character code throws here.
			StringTokenizer tmpToken = new StringTokenizer(serviceKey.substring(i+1), ",");
			while (tmpToken.hasMoreElements()){
				String f =tmpToken.nextToken();
				int[] entry=new int[2];
				entry[0]= Integer.valueOf(f);
				entry[1]= Integer.valueOf(f.substring(f.length()-2));
				item.entries.add(entry);
			}
			// Registered only after every code is parsed. On a parse error the item is logged and
			// returned with the entries read so far, but left out of items.
			this.items.put(serviceKey, item);
		}catch(Exception e){
			Log.error(tag(),"void createMonitorObject():",e);
		}
        return item;
	}

	/**
	 * 接收监控内容及周期，并创建监控项
	 * @return 成功<code>true</code>
	 */
	public synchronized boolean initialStatistic(String descAndTick){
        try{
            // Cleared so that only a "6" line in this description sets it again. run() starts the
            // Poller only when this is non-null at that moment, so this must be called before
            // start().
            MonitorLoader.pendingItem =null;
            int n = descAndTick.indexOf("\r\n");//获取周期数据
            // The first line is the interval in seconds. Without a CRLF, indexOf gives -1,
            // substring throws, and false is returned.
            Monitor.intervalSeconds =Integer.valueOf(descAndTick.substring(0,n));
            // An interval of 1 gives 998, the same as the initial value.
            this.sleepMillis =Monitor.intervalSeconds*1000-2;//减时间误差
            Monitor.description =descAndTick.substring(n+2);//获取监控指标数据
            Log.debug(tag(),"monitorDes="+descAndTick);
            // Items are keyed by whole description lines. writeAll splits the same description the
            // same way to find them.
            this.items.clear();

            if(Monitor.simpleMode!=null||Monitor.newFormat!=null){
                StringTokenizer tmpToken = new StringTokenizer(Monitor.description, "\r\n");
                while (tmpToken.hasMoreElements()){
                    String msg = tmpToken.nextToken();
                    if(msg.startsWith("0")){
                        int at=0;//'@'的位置
                        String itemId;
                        at=msg.indexOf("@");
                        // Each line is expected to start with the type digit and one separator, so
                        // the id runs from index 2 up to '@'.
                        itemId=msg.substring(2,at);

                        if(itemId.equals("Total"))
                            itemId = "0";
                        Object obj=null;

                        // "Total" maps to -1 and "3" maps to 2.
                        int cpuId= Integer.valueOf(itemId) -1;
                        if(Monitor.newFormat!=null){
                            obj=new CpuMonitorNew(cpuId);
                        }else{
                            obj=new CpuMonitor(cpuId);
                        }
                        createItem(msg,obj,at);
                    }else if(Monitor.newFormat ==null && msg.startsWith("1,Total")){
                        // "1,Total" is seven characters long, so codes start after index 7. The
                        // "2" and "3" lines use the same fixed offset.
                        createItem(msg,new DiskMonitor(),7);
                    }else if(msg.startsWith("1")){
                        int at=msg.indexOf("@");
                        Object obj=null;
                        if(Monitor.newFormat!=null){
                            obj=new NamedDiskMonitorNew(msg.substring(2,at));
                        }else{
                            obj=new NamedDiskMonitor(msg.substring(2,at));
                        }
                        createItem(msg,obj,at);
                    }else if(msg.startsWith("2")){
                        Object obj=null;
                        if(Monitor.newFormat!=null){
                            obj=new MemoryMonitorNew();
                        }else{
                            obj=new MemoryMonitor();
                        }
                        createItem(msg,obj,7);
                    }else if(msg.startsWith("3")){
                        Object obj=null;
                        if(Monitor.newFormat!=null){
                            obj=new SwapMonitorNew();
                        }else{
                            obj=new SwapMonitor();
                        }
                        createItem(msg,obj,7);
                    }else if(msg.startsWith("4")){
                        int at=msg.indexOf("@");
                        Object obj=null;
                        if(Monitor.newFormat!=null){
                            obj=new NetworkMonitorNew(msg.substring(2,at));
                        }else{
                            obj=new NetworkMonitor(msg.substring(2,at));
                        }
                        createItem(msg,obj,at);
                    }else if(msg.startsWith("5")){
                        int at=msg.indexOf("@");
                        Object obj=null;
                        int pid;
                        pid= Integer.valueOf(msg.substring(2,at));
                        if(Monitor.newFormat!=null){
                            obj=new ProcessMonitorNew(pid);
                        }else{
                            obj=new ProcessMonitor(pid);
                        }
                        createItem(msg,obj,at);
                    }else if(msg.startsWith("6")){
                        int at=msg.indexOf("@");
                        String pid;
                        pid=(msg.substring(2,at));
                        // The string id is stored as item data for writeCpuAggregate.
                        MonitorLoader.pendingItem =createItem(msg,pid,at);
                    }
                }
            }else{
                // Other modes hand the whole description to MonitorLoader and return its result.
                return MonitorLoader.load(Monitor.description,this);
            }
            return true;
        }catch(Exception e){
            Log.error(tag(),"void initialStatistic():monitorDes=" + descAndTick,e);
        }catch(Error e){
            Log.error(tag(),"void initialStatistic():Error:monitorDes=" + descAndTick,e);
        }
        return false;
	}


	/**
	 * 获取Cpu指标值
	 */
	public void writeCpuValues(MonitorItem item){
		try{
			CpuMonitor src=(CpuMonitor)item.data;
            src.refresh();
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			// Each entry writes a 2-byte code and then a 4-byte value. A failing value is written
			// as 0 so code and value stay paired.
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==11){
						Bytes.putValue(src.value11(), 4, ea,0);
					}else if(ro[1]==12){
						Bytes.putValue(src.value12(), 4, ea,0);
					}else if(ro[1]==13){
						Bytes.putValue(src.value13(), 4, ea,0);
					}else if(ro[1]==14){
						Bytes.putValue(src.value14(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
		}catch(Exception e){
			Log.error(tag(),"void getCPUMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 根据采样结果写入CPU指标值，无对应采样时取平均
	 */
	public void writeCpuAggregate(MonitorItem item){
		if(poller.samples==null) return;
		try{
			CpuSample sample=null;
			// A single sample is used as is. Otherwise an id of one or two characters is taken as
			// a 1-based index, so "3" selects samples.get(2).
			if(poller.samples.size()==1)
				sample=poller.samples.get(0);
			else if(item.data!=null&&((String)item.data).length()<=2){
				try{
					int i=Integer.valueOf((String)item.data);
					sample=poller.samples.get(i-1);
				}catch(Exception e){}
			};
			// When no sample was chosen, A and D are averaged over all samples while B and C are
			// summed.
			if(sample==null){
				sample=new CpuSample();
				for(int i=0;i<poller.samples.size();i++){
					CpuSample target=poller.samples.get(i);
					sample.setA(sample.getA()+target.getA());
					sample.setD(sample.getD()+target.getD());
					sample.setB(sample.getB()+target.getB());
					sample.setC(sample.getC()+target.getC());
				}
				sample.setA(sample.getA()/poller.samples.size());
				sample.setD(sample.getD()/poller.samples.size());
			}

			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==41){
						Bytes.putValue(sample.getA(), 4, ea,0);
					}else if(ro[1]==42){
						// Percentage of C over B; C=30 and B=120 give 25.
						Bytes.putValue(sample.getC()*100/sample.getB(), 4,ea,0);
					}else if(ro[1]==43){
						Bytes.putValue(sample.getC(), 4,ea,0);
					}else if(ro[1]==44){
						Bytes.putValue(sample.getD(), 4,ea,0);
					}
				}catch(Exception e){
					Bytes.putValue(0, 4,ea,0);
				}
				Monitor.buffer.write(ea);
			}
		}catch(Exception e){
			Log.error(tag(),"void getCPUMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取所有磁盘指标值
	 */
	public void writeAllDisks(MonitorItem item){
		try{
			DiskMonitor src=(DiskMonitor)item.data;
            src.refresh();
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==31){
						Bytes.putValue(src.value31(), 4, ea,0);
					}else if(ro[1]==32){
						Bytes.putValue(src.value32(), 4, ea,0);
					}else if(ro[1]==33){
						Bytes.putValue(src.value33(), 4, ea,0);
					}else if(ro[1]==34){
						Bytes.putValue(src.value34(), 4, ea,0);
					}else if(ro[1]==35){
						Bytes.putValue(src.value35(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
			src.done();
		}catch(Exception e){
			Log.error(tag(),"void getAllDiskMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取命名磁盘指标值
	 */
	public void writeDisk(MonitorItem item){
		try{
			NamedDiskMonitor src=(NamedDiskMonitor)item.data;
            src.refresh();
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==31){
						Bytes.putValue(src.value31(), 4, ea,0);
					}else if(ro[1]==32){
						Bytes.putValue(src.value32(), 4, ea,0);
					}else if(ro[1]==33){
						Bytes.putValue(src.value33(), 4, ea,0);
					}else if(ro[1]==34){
						Bytes.putValue(src.value34(), 4, ea,0);
					}else if(ro[1]==35){
						Bytes.putValue(src.value35(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
			src.done();
		}catch(Exception e){
			Log.error(tag(),"void getDiskMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取主存指标值
	 */
	public void writeMemory(MonitorItem item){
		try{
			MemoryMonitor src=(MemoryMonitor)item.data;
            src.refresh();
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==51){
						Bytes.putValue(src.value51(), 4, ea,0);
					}else if(ro[1]==52){
						Bytes.putValue(src.value52(), 4, ea,0);
					}else if(ro[1]==53){
						Bytes.putValue(src.value53(), 4, ea,0);
					}else if(ro[1]==54){
						Bytes.putValue(src.value54(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
		}catch(Exception e){
			Log.error(tag(),"void getMemoryMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取后备页面交换指标
	 */
	public void writeSwap(MonitorItem item){
		try{
			SwapMonitor src=(SwapMonitor)item.data;
			src.refresh();
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==61){
						Bytes.putValue(src.value61(), 4, ea,0);
					}else if(ro[1]==62){
						Bytes.putValue(src.value62(), 4, ea,0);
					}else if(ro[1]==63){
						Bytes.putValue(src.value63(), 4, ea,0);
					}else if(ro[1]==64){
						Bytes.putValue(src.value64(), 4, ea,0);
					}else if(ro[1]==65){
						Bytes.putValue(src.value65(), 4, ea,0);
					}else if(ro[1]==66){
						Bytes.putValue(src.value66(), 4, ea,0);
					}else if(ro[1]==67){
						Bytes.putValue(src.value67(), 4, ea,0);
					}else if(ro[1]==68){
						Bytes.putValue(src.value68(), 4, ea,0);
					}else if(ro[1]==69){
						Bytes.putValue(src.value69(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
			src.done();
		}catch(Exception e){
			Log.error(tag(),"void getSwapMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取进程指标
	 */
	public void writeProcess(MonitorItem item){
		try{
			ProcessMonitor src=(ProcessMonitor)item.data;
			// With newFormat, refreshA runs once and all groups are marked fresh, so refreshB and
			// refreshC are never called in that mode. Otherwise each group refreshes at most once
			// per call, and only when one of its codes appears: 71-73, 81-82 or 86.
			boolean updateA=false,updateB=false,updateC=false;
			if(Monitor.newFormat!=null){
				src.refreshA();
				updateA=updateB=updateC=true;
			}
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==71){
						if(!updateA){
							src.refreshA();
							updateA=true;
						}
						this.writeValue(src.value71(), ea);
					}else if(ro[1]==72){
						if(!updateA){
							src.refreshA();
							updateA=true;
						}
						this.writeValue(src.value72(), ea);
					}else if(ro[1]==73){
						if(!updateA){
							src.refreshA();
							updateA=true;
						}
						this.writeValue(src.value73(), ea);
					}else if(ro[1]==81){
						if(!updateB){
							src.refreshB();
							updateB=true;
						}
						this.writeValue(src.value81(), ea);
					}else if(ro[1]==82){
						if(!updateB){
							src.refreshB();
							updateB=true;
						}
						this.writeValue(src.value82(), ea);
					}else if(ro[1]==86){
						if(!updateC){
							src.refreshC();
							updateC=true;
						}
						this.writeValue(src.value86(), ea);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
		}catch(Exception e){
			Log.error(tag(),"void getProcessMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * Writes a 4-byte value into ea.
	 */
	public void writeValue(long valueTmp,byte[] ea){
		//超出范围的值记为0
		if(valueTmp<0||valueTmp>1147483647) valueTmp=0;
		Bytes.putValue(valueTmp,4,ea,0);
	}
	/**
	 * 获取网络接口指标值
	 */
	public void writeNetwork(MonitorItem item){
		try{
			NetworkMonitor src=(NetworkMonitor)item.data;
            src.refresh();
			byte[] ea=new byte[4];
			int entry=item.entries.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.entries.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				Monitor.buffer.write(ea,0,2);
				try{
					if (ro[1]==91){
						Bytes.putValue(src.value91(), 4, ea,0);
					}else if(ro[1]==92){
						Bytes.putValue(src.value92(), 4, ea,0);
					}else if(ro[1]==93){
						Bytes.putValue(src.value93(), 4, ea,0);
					}else if(ro[1]==94){
						Bytes.putValue(src.value94(), 4, ea,0);
					}else if(ro[1]==95){
						Bytes.putValue(src.value95(), 4, ea,0);
					}else if(ro[1]==96){
						Bytes.putValue(src.value96(), 4, ea,0);
					}else if(ro[1]==97){
						Bytes.putValue(src.value97(), 4, ea,0);
					}else if(ro[1]==98){
						Bytes.putValue(src.value98(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				Monitor.buffer.write(ea);
			}
			src.done();
		}catch(Exception e){
			Log.error(tag(),"void getNetworkMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 按监控描述逐项写入指标值
	 */
	public void writeAll(){
        // The dispatch order matches initialStatistic, including the "1,Total" check ahead of "1",
        // so each line reaches the writer for the object stored under it.
        if(Monitor.simpleMode!=null||Monitor.newFormat!=null){
            StringTokenizer tmpToken = new StringTokenizer(Monitor.description, "\r\n");
            while (tmpToken.hasMoreElements()){
                String msg = tmpToken.nextToken();
                MonitorItem item=this.items.get(msg);
                try{
                    if(msg.startsWith("0")){
                        this.writeCpuValues(item);
                    }else if(Monitor.newFormat ==null&&msg.startsWith("1,Total")){
                        this.writeAllDisks(item);
                    }else if(msg.startsWith("1")){
                        this.writeDisk(item);
                    }else if(msg.startsWith("2")){
                        this.writeMemory(item);
                    }else if(msg.startsWith("3")){
                        this.writeSwap(item);
                    }else if(msg.startsWith("4")){
                        this.writeNetwork(item);
                    }else if(msg.startsWith("5")){
                        this.writeProcess(item);
                    }else if(msg.startsWith("6")){
                        this.writeCpuAggregate(item);
                    }
                }catch(Exception e){
                    Log.error(tag(),"void getMonitorValueAntToBuffer():",e);
                }catch(Error e){
                    Log.error(tag(),"void getMonitorValueAntToBuffer():Error:",e);
                }
            }
        }else{
            MonitorLoader.load(this.items);
        }
	}

	/**
	 * Synchronized with initialStatistic so the description and items cannot be replaced partway
	 * through a message. Message layout: 4-byte tick written by run(), 6 bytes per entry, then
	 * 0xFF 0xFF.
	 */
	public synchronized void flush(boolean send){
        this.writeAll();
		Monitor.buffer.write(255);//结束标志
		Monitor.buffer.write(255);
        if(send)
            this.sender.output.send(Monitor.buffer.toByteArray());
        // Reset whether or not the message was sent, so flush(false) discards its output.
        Monitor.buffer.reset();//重用缓冲
	}

	public void finish(){
		Monitor.description =null;//清除监控指标内容
		this.items.clear();
        MonitorConfig.activeCount =0;
        this.running=false;
        Log.info("finish...");
	}

    public void writeError(Exception e,byte[] ea){
        Bytes.putValue(0, 4,ea,0);
        Log.error(tag(),"",e);
    }

    public void writeError(Error e,byte[] ea){
        Bytes.putValue(0, 4,ea,0);
        Log.error(tag(),"",e);
    }

    public String tag(){
		return "PET4";
	}

	public static void main(String[] args) throws Exception{
		// Sample input: the first line is the interval, followed by one monitor line per CRLF.
		// config is null here.
		String s="1\r\ncpu,-1@11111,11113\r\ncpu,0@22211,22213\r\nalldisk@33,35";
		StatisticThread j=null;
		if (j==null) j=new StatisticThread(null);
		j.initialStatistic(s);
		j.start();
	}
}
