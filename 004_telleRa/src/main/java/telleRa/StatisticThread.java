/*
 * Runs a background thread that, once per configured interval, samples system metrics and sends
 * them as one binary message. initialStatistic parses an interval line and a description with one
 * metric group per line, and builds a MonitorData per line keyed by that line. run then starts a
 * Sender (and a Poller when a type-6 line was registered) and repeatedly calls flush. Each flush
 * walks the description through writeAll to per-group writers that append 2-byte code and 4-byte
 * value pairs after run's 4-byte tick, then two 255 bytes, into the shared SystemEnv.buffer. When
 * neither sigar nor testType is set, parsing and writing are delegated to TopMonitor; flush and
 * initialStatistic synchronize on this object, so a new description cannot replace items in the
 * middle of a pass.
 */
package telleRa;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 定时生成报文内容
 */
public class StatisticThread extends Thread{
    /**
     * Set true when run begins and false by finish; the loop checks it once per pass, so clearing
     * it from outside stops the thread only after the current flush and sleep.
     */
    public boolean running=false;
    /** 监控项，键为监控描述中的一行 */
    HashMap<String,MonitorData> items=new HashMap<String,MonitorData>();
	/**
	 * Connection settings handed to the Sender when run starts; main passes null here.
	 */
	ControllerConnection config;
	/**
	 * Sleep between passes in milliseconds; 998 applies until initialStatistic sets
	 * interval*1000-2, e.g. 4998 for a 5-second interval.
	 */
	int sleepMillis=998;
	/**
	 * Advanced by SystemEnv.intervalSeconds each pass and written as every message's 4-byte
	 * header, so it is the scheduled time, not measured time.
	 */
	public int tick=0;//启动时运行时间(秒)
	/**
	 * Created in run; flush sends each completed message through its output field.
	 */
	public Sender sender;
	/**
	 * Created only when TopMonitor.diskItem is set as run starts; writeCpuAggregate reads its
	 * samples list.
	 */
	Poller poller;

	/**
	 * Only stores the connection; main calls initialStatistic before start so the interval,
	 * description and diskItem are in place when run checks them.
	 */
	public StatisticThread(ControllerConnection config){
		if(LogHelper.logger.isInfoEnabled())LogHelper.logInfo(tag(),"public PET4()");
		this.config=config;
	}

	/**
	 * 定时生成报文，周期由initialStatistic指定
	 */
	public void run() {
        // Any exception here, including an interrupted sleep, ends the loop and falls through to
        // finish.
        try{
            running=true;
            // The sender must exist before the first flush(true), which dereferences
            // sender.output.
            this.sender=new Sender(this,config);
            this.sender.start();
            // diskItem is non-null only if the current description contained a type-6 line, the
            // only kind that reads poller samples.
            if(TopMonitor.diskItem!=null){
                this.poller=new Poller(this);
                this.poller.start();
            }
            LogHelper.printAndLogError("statistic runnig...");

            // m1 anchors the schedule: pass number k should end tick seconds after it, and drift
            // is measured against that point rather than against the previous pass.
            long m1=System.nanoTime(),m3,m4;
            // Reused 4-byte scratch array for the tick header written at the start of every
            // message.
            byte[] bytes = new byte[4];
            // One pass is collected before the first sleep, so the first message's figures cover
            // one interval (SIGAR's first CPU figures otherwise wait half a second and the message
            // after them follows at once). flush(false) resets the buffer afterwards, so none of it
            // reaches the sender; the schedule starts after it.
            if(SystemEnv.sigar!=null||SystemEnv.testType!=null){ // 先采集一次，不发送
                this.flush(false);
                m1=System.nanoTime();
            }

            // The first wait uses sleepMillis as is; later waits are shortened by the measured
            // drift and collection time.
            Thread.sleep(this.sleepMillis);
            while (this.running) {//循环获取指标数据和发送
                m3=System.nanoTime();
                // The tick goes into the buffer before flush appends the item pairs, so it leads
                // the message.
                this.tick+=SystemEnv.intervalSeconds;
                Bytes.putValue(this.tick,4,bytes,0);
                SystemEnv.buffer.write(bytes);
                this.flush(true);
                //比当前周期时间少是中断,比当前周期时间多是超时,
                m4=System.nanoTime();
                // Drift past the schedule plus this pass's collection time, in ms. Example:
                // interval 5, tick 5, m4-m1 = 5.03 s, m4-m3 = 0.02 s gives (5.03e9-5e9+0.02e9)/1e6
                // = 50, so the sleep is 4998-50 = 4948 ms.
                int interrupt=(int)((m4-m1-(Long)(this.tick*1000000000l)+m4-m3)/1000000l);
                // If drift and collection reach a whole sleep period, the next pass starts at once
                // without sleeping.
                if (this.sleepMillis > interrupt){
                    Thread.sleep(this.sleepMillis - interrupt);
                }
            }
        }catch(Exception e){
            LogHelper.logError(tag(),"void run():",e);
        }
		// Runs whether the loop ended by running becoming false or by an exception.
		finish();
	}

	/**
	 * 创建监控项并登记
	 */
	public MonitorData createItem(String serviceKey,Object instance,int i){
		// Created outside the try so a caller always gets an item back, even when parsing fails.
		MonitorData item=new MonitorData();
		try{
			item.other=instance;
			// Codes are read from just after index i. For example "...@11111,11113" with i at the
			// '@' yields entries [11111,11] and [11113,13].
			StringTokenizer tmpToken = new StringTokenizer(serviceKey.substring(i+1), ",");
			while (tmpToken.hasMoreElements()){
				String f =tmpToken.nextToken();
				int[] entry=new int[2];
				entry[0]= Integer.valueOf(f);
				// The last two digits select which getter a writer uses; the full number is echoed
				// as the 2-byte code before the value. A one-digit token makes this substring
				// throw.
				entry[1]= Integer.valueOf(f.substring(f.length()-2));
				item.values.add(entry);
			}
			// Registered under the whole description line, the same key writeAll looks up; a token
			// that fails to parse throws before this put, so the item is logged and returned
			// unregistered.
			this.items.put(serviceKey, item);
		}catch(Exception e){
			LogHelper.logError(tag(),"void createMonitorObject():",e);
		}
        return item;
	}

	/**
	 * 接收监控内容及周期，并创建监控项
	 * @return 成功<code>true</code>
	 */
	public synchronized boolean initialStatistic(String descAndTick){
        try{
            // Reset first so the poller is started only for a description that itself contains a
            // type-6 line.
            TopMonitor.diskItem =null;
            // The first line is the interval in seconds; with no CRLF, n is -1, substring throws,
            // and the method returns false.
            int n = descAndTick.indexOf("\r\n");//获取周期数据
            SystemEnv.intervalSeconds =Integer.valueOf(descAndTick.substring(0,n));
            // Two milliseconds are taken off each period, e.g. 5 seconds becomes 4998 ms.
            this.sleepMillis =SystemEnv.intervalSeconds*1000-2;//减时间误差
            SystemEnv.description =descAndTick.substring(n+2);//获取监控指标数据
            LogHelper.logDebug(tag(),"monitorDes="+descAndTick);
            // Items from an earlier description are dropped; run keeps the same sender and poller.
            this.items.clear();

            if(SystemEnv.sigar!=null||SystemEnv.testType!=null){
                StringTokenizer tmpToken = new StringTokenizer(SystemEnv.description, "\r\n");
                while (tmpToken.hasMoreElements()){
                    String msg = tmpToken.nextToken();
                    // The first character selects the metric group; the text between the
                    // two-character prefix and '@' names the instance.
                    if(msg.startsWith("0")){
                        int at=0;//'@'的位置
                        String itemId;
                        at=msg.indexOf("@");
                        itemId=msg.substring(2,at);

                        if(itemId.equals("Total"))
                            itemId = "0";
                        Object obj=null;

                        // "Total" maps to cpuId -1 and a numbered CPU is shifted down by one, e.g.
                        // "0,3@..." gives cpuId 2.
                        int cpuId= Integer.valueOf(itemId) -1;
                        if(SystemEnv.testType!=null){
                            obj=new CpuLoadSensor(cpuId);
                        }else{
                            obj=new BaseCpuSensor(cpuId);
                        }
                        createItem(msg,obj,at);
                    }else if(SystemEnv.testType ==null && msg.startsWith("1,Total")){
                        createItem(msg,new DiskStatsPET8(),7);
                    }else if(msg.startsWith("1")){
                        int at=msg.indexOf("@");
                        Object obj=null;
                        if(SystemEnv.testType!=null){
                            obj=new Pet20DiskInfo(msg.substring(2,at));
                        }else{
                            obj=new DiskInfo(msg.substring(2,at));
                        }
                        createItem(msg,obj,at);
                    }else if(msg.startsWith("2")){
                        Object obj=null;
                        if(SystemEnv.testType!=null){
                            obj=new PhysicalMemoryInfo();
                        }else{
                            obj=new PhysicalMemoryBase();
                        }
                        // Memory and swap lines are not searched for '@'; their codes are taken
                        // from index 8, after a fixed seven-character prefix.
                        createItem(msg,obj,7);
                    }else if(msg.startsWith("3")){
                        Object obj=null;
                        if(SystemEnv.testType!=null){
                            obj=new SwapInfo();
                        }else{
                            obj=new SwapStatsPET26();
                        }
                        createItem(msg,obj,7);
                    }else if(msg.startsWith("4")){
                        int at=msg.indexOf("@");
                        Object obj=null;
                        if(SystemEnv.testType!=null){
                            obj=new NetworkRateSensor(msg.substring(2,at));
                        }else{
                            obj=new NetworkInfo(msg.substring(2,at));
                        }
                        createItem(msg,obj,at);
                    }else if(msg.startsWith("5")){
                        int at=msg.indexOf("@");
                        Object obj=null;
                        int pid;
                        // A non-numeric pid throws here; the remaining lines are skipped and the
                        // method returns false.
                        pid= Integer.valueOf(msg.substring(2,at));
                        if(SystemEnv.testType!=null){
                            obj=new ProcessLoadSensor(pid);
                        }else{
                            obj=new ProcessInfo(pid);
                        }
                        createItem(msg,obj,at);
                    }else if(msg.startsWith("6")){
                        int at=msg.indexOf("@");
                        String pid;
                        pid=(msg.substring(2,at));
                        // Type-6 items keep the instance text as a string, which writeCpuAggregate
                        // uses as a 1-based sample index; the last such line becomes
                        // TopMonitor.diskItem.
                        TopMonitor.diskItem =createItem(msg,pid,at);
                    }
                }
            }else{
                // Other modes hand the whole description to TopMonitor and return its result.
                return TopMonitor.initialStatistic(SystemEnv.description,this);
            }
            return true;
        }catch(Exception e){
            LogHelper.logError(tag(),"void initialStatistic():monitorDes=" + descAndTick,e);
        }catch(Error e){
            LogHelper.logError(tag(),"void initialStatistic():Error:monitorDes=" + descAndTick,e);
        }
        return false;
	}


	/**
	 * 获取Cpu指标值
	 */
	public void writeCpuValues(MonitorData item){
		try{
			BaseCpuSensor src=(BaseCpuSensor)item.other;
            // Refreshed once per pass; every code below reads from this same sample.
            src.refresh();
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				// The code goes out in two bytes of the scratch array, then the 4-byte value
				// overwrites it for the second write.
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					// Codes ending in 11 to 14 select usage, user, system and irq percentages; any
					// other suffix writes 0, so the pair is still present.
					if (ro[1]==11){
						Bytes.putValue(src.getUsagePercent(), 4, ea,0);
					}else if(ro[1]==12){
						Bytes.putValue(src.getUserPercent(), 4, ea,0);
					}else if(ro[1]==13){
						Bytes.putValue(src.getSystemPercent(), 4, ea,0);
					}else if(ro[1]==14){
						Bytes.putValue(src.getIrqPercent(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					// A failing getter still yields a pair whose value is 0, keeping the layout
					// aligned with the description's code list.
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
		}catch(Exception e){
			LogHelper.logError(tag(),"void getCPUMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 根据采样结果写入CPU指标值，无对应采样时取平均
	 */
	public void writeCpuAggregate(MonitorData item){
		// Without samples, this item writes no bytes at all, not even its codes.
		if(poller.samples==null) return;
		try{
			Counters sample=null;
			// With a single sample, every item uses it regardless of its id.
			if(poller.samples.size()==1)
				sample=poller.samples.get(0);
			else if(item.other!=null&&((String)item.other).length()<=2){
				try{
					int i=Integer.valueOf((String)item.other);
					sample=poller.samples.get(i-1);
				}catch(Exception e){}
			};
			// No matching sample: sum all four fields over every sample.
			if(sample==null){
				sample=new Counters();
				for(int i=0;i<poller.samples.size();i++){
					Counters target=poller.samples.get(i);
					sample.setFirst(sample.getFirst()+target.getFirst());
					sample.setFourth(sample.getFourth()+target.getFourth());
					sample.setSecond(sample.getSecond()+target.getSecond());
					sample.setThird(sample.getThird()+target.getThird());
				}
				// Only the first and fourth fields are averaged; second and third stay as sums.
				// Code 42 still gives the ratio, e.g. third 30+50 over second 100+100 gives
				// 8000/200 = 40, while code 43 writes the sum.
				sample.setFirst(sample.getFirst()/poller.samples.size());
				sample.setFourth(sample.getFourth()/poller.samples.size());
			}

			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==41){
						Bytes.putValue(sample.getFirst(), 4, ea,0);
					}else if(ro[1]==42){
						Bytes.putValue(sample.getThird()*100/sample.getSecond(), 4,ea,0);
					}else if(ro[1]==43){
						Bytes.putValue(sample.getThird(), 4,ea,0);
					}else if(ro[1]==44){
						Bytes.putValue(sample.getFourth(), 4,ea,0);
					}
				}catch(Exception e){
					// Any exception, such as a zero second field in the code-42 division, writes
					// 0.
					Bytes.putValue(0, 4,ea,0);
				}
				SystemEnv.buffer.write(ea);
			}
		}catch(Exception e){
			LogHelper.logError(tag(),"void getCPUMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取所有磁盘指标值
	 */
	public void writeAllDisks(MonitorData item){
		try{
			DiskStatsPET8 src=(DiskStatsPET8)item.other;
            // Updated before any getter so all five disk codes come from one reading.
            src.updateUsage();
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==31){
						Bytes.putValue(src.getDiskQueue(), 4, ea,0);
					}else if(ro[1]==32){
						Bytes.putValue(src.getReadKb(), 4, ea,0);
					}else if(ro[1]==33){
						Bytes.putValue(src.getReadCount(), 4, ea,0);
					}else if(ro[1]==34){
						Bytes.putValue(src.getWriteKb(), 4, ea,0);
					}else if(ro[1]==35){
						Bytes.putValue(src.getWriteCount(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
			// Called once per pass, after all codes are written.
			src.saveSnapshot();
		}catch(Exception e){
			LogHelper.logError(tag(),"void getAllDiskMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取命名磁盘指标值
	 */
	public void writeDisk(MonitorData item){
		try{
			DiskInfo src=(DiskInfo)item.other;
            // Same shape as writeAllDisks, but for a single disk named in the description line.
            src.updateUsage();
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==31){
						Bytes.putValue(src.getDiskQueue(), 4, ea,0);
					}else if(ro[1]==32){
						Bytes.putValue(src.getDiskReadRate(), 4, ea,0);
					}else if(ro[1]==33){
						Bytes.putValue(src.getDiskReadsRate(), 4, ea,0);
					}else if(ro[1]==34){
						Bytes.putValue(src.getDiskWriteRate(), 4, ea,0);
					}else if(ro[1]==35){
						Bytes.putValue(src.getDiskWritesRate(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
			src.saveSnapshot();
		}catch(Exception e){
			LogHelper.logError(tag(),"void getDiskMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取主存指标值
	 */
	public void writeMemory(MonitorData item){
		try{
			PhysicalMemoryBase src=(PhysicalMemoryBase)item.other;
            // One update per pass feeds all four memory codes, 51 to 54.
            src.update();
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==51){
						Bytes.putValue(src.getFreeSize(), 4, ea,0);
					}else if(ro[1]==52){
						Bytes.putValue(src.getFreePercent(), 4, ea,0);
					}else if(ro[1]==53){
						Bytes.putValue(src.getUsedSize(), 4, ea,0);
					}else if(ro[1]==54){
						Bytes.putValue(src.getUsedPercent(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
		}catch(Exception e){
			LogHelper.logError(tag(),"void getMemoryMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取后备页面交换指标
	 */
	public void writeSwap(MonitorData item){
		try{
			SwapStatsPET26 src=(SwapStatsPET26)item.other;
			// Codes 61 to 69 map to page-in/out counts and deltas, then swap sizes and
			// percentages; saveSnapshot runs after all of them.
			src.updateSwap();
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==61){
						Bytes.putValue(src.getPageIn(), 4, ea,0);
					}else if(ro[1]==62){
						Bytes.putValue(src.getPageInDelta(), 4, ea,0);
					}else if(ro[1]==63){
						Bytes.putValue(src.getPageOut(), 4, ea,0);
					}else if(ro[1]==64){
						Bytes.putValue(src.getPageOutDelta(), 4, ea,0);
					}else if(ro[1]==65){
						Bytes.putValue(src.getFreeSwap(), 4, ea,0);
					}else if(ro[1]==66){
						Bytes.putValue(src.getTotalSwap(), 4, ea,0);
					}else if(ro[1]==67){
						Bytes.putValue(src.getUsedSwap(), 4, ea,0);
					}else if(ro[1]==68){
						Bytes.putValue(src.getUsedPercent(), 4, ea,0);
					}else if(ro[1]==69){
						Bytes.putValue(src.getFreePercent(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
			src.saveSnapshot();
		}catch(Exception e){
			LogHelper.logError(tag(),"void getSwapMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 获取进程指标
	 */
	public void writeProcess(MonitorData item){
		try{
			ProcessInfo src=(ProcessInfo)item.other;
			// With newFormat, updateCpu runs once and all groups are marked fresh, so updateMem and
			// updateState are never called in that mode. Otherwise each group refreshes at most once
			// per call, and only when one of its codes appears: 71-73, 81-82 or 86.
			boolean updateA=false,updateB=false,updateC=false;
			// Test mode refreshes once up front; otherwise each group below refreshes lazily, only
			// when one of its codes is reached.
			if(SystemEnv.testType!=null){
				src.updateCpu();
				updateA=updateB=updateC=true;
			}
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==71){
						if(!updateA){
							src.updateCpu();
							updateA=true;
						}
						// Process values pass through writeValue, so negative or over-int readings
						// become 0 instead of wrapping.
						this.writeValue(src.getCpuPercent(), ea);
					}else if(ro[1]==72){
						if(!updateA){
							src.updateCpu();
							updateA=true;
						}
						this.writeValue(src.getSysCpuPercent(), ea);
					}else if(ro[1]==73){
						if(!updateA){
							src.updateCpu();
							updateA=true;
						}
						this.writeValue(src.getUserCpuPercent(), ea);
					}else if(ro[1]==81){
						if(!updateB){
							src.updateMem();
							updateB=true;
						}
						this.writeValue(src.getMemorySize(), ea);
					}else if(ro[1]==82){
						if(!updateB){
							src.updateMem();
							updateB=true;
						}
						this.writeValue(src.getPageFaultRate(), ea);
					}else if(ro[1]==86){
						if(!updateC){
							src.updateState();
							updateC=true;
						}
						this.writeValue(src.getThreadCount(), ea);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
		}catch(Exception e){
			LogHelper.logError(tag(),"void getProcessMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * Clamps to the 4-byte field's signed range, e.g. -1 and 3,000,000,000 both become 0.
	 */
	public void writeValue(long valueTmp,byte[] ea){
		//超出范围的值记为0
		if(valueTmp<0||valueTmp>Integer.MAX_VALUE) valueTmp=0;
		Bytes.putValue(valueTmp,4,ea,0);
	}
	/**
	 * 获取网络接口指标值
	 */
	public void writeNetwork(MonitorData item){
		try{
			NetworkInfo src=(NetworkInfo)item.other;
            // Codes 91 to 98 cover receive and transmit byte, packet, drop and error rates;
            // saveSnapshot follows the last code.
            src.updateStat();
			byte[] ea=new byte[4];
			int entry=item.values.size();
			for (int i=0;i<entry;i++){
				int[] ro=item.values.get(i);
				Bytes.putValue(ro[0],2,ea,0);
				SystemEnv.buffer.write(ea,0,2);
				try{
					if (ro[1]==91){
						Bytes.putValue(src.getRxByteRate(), 4, ea,0);
					}else if(ro[1]==92){
						Bytes.putValue(src.getRxPacketRate(), 4, ea,0);
					}else if(ro[1]==93){
						Bytes.putValue(src.getTxByteRate(), 4, ea,0);
					}else if(ro[1]==94){
						Bytes.putValue(src.getTxPacketRate(), 4, ea,0);
					}else if(ro[1]==95){
						Bytes.putValue(src.getRxDroppedRate(), 4, ea,0);
					}else if(ro[1]==96){
						Bytes.putValue(src.getRxErrorRate(), 4, ea,0);
					}else if(ro[1]==97){
						Bytes.putValue(src.getTxDroppedRate(), 4, ea,0);
					}else if(ro[1]==98){
						Bytes.putValue(src.getTxErrorRate(), 4, ea,0);
					}else{
						Bytes.putValue(0, 4,ea,0);
					}
				}catch(Exception e){
					this.writeError(e,ea);
				}catch(Error e){
					this.writeError(e,ea);
				}
				SystemEnv.buffer.write(ea);
			}
			src.saveSnapshot();
		}catch(Exception e){
			LogHelper.logError(tag(),"void getNetworkMonitorValueAntToBuffer():",e);
		}
	}

	/**
	 * 按监控描述逐项写入指标值
	 */
	public void writeAll(){
        if(SystemEnv.sigar!=null||SystemEnv.testType!=null){
            // Lines are visited in description order, so the message layout follows the
            // description exactly.
            StringTokenizer tmpToken = new StringTokenizer(SystemEnv.description, "\r\n");
            while (tmpToken.hasMoreElements()){
                String msg = tmpToken.nextToken();
                // An unregistered line gives null, and the writer's own catch logs the failure, so
                // that line adds no bytes.
                MonitorData item=this.items.get(msg);
                try{
                    if(msg.startsWith("0")){
                        this.writeCpuValues(item);
                    }else if(SystemEnv.testType ==null&&msg.startsWith("1,Total")){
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
                    LogHelper.logError(tag(),"void getMonitorValueAntToBuffer():",e);
                }catch(Error e){
                    LogHelper.logError(tag(),"void getMonitorValueAntToBuffer():Error:",e);
                }
            }
        }else{
            // Delegated mode: TopMonitor fills the buffer from the items it was given.
            TopMonitor.getMonitorValueAntToBuffer(this.items);
        }
	}

	public synchronized void flush(boolean send){
        // The items are written first, then the two-byte terminator.
        this.writeAll();
		SystemEnv.buffer.write(255);//结束标志
		SystemEnv.buffer.write(255);
        // The priming pass in run uses send=false, so its bytes are discarded.
        if(send)
            this.sender.output.send(SystemEnv.buffer.toByteArray());
        // Reset in both cases, so the next pass starts with an empty buffer.
        SystemEnv.buffer.reset();//重用缓冲
	}

	public void finish(){
		// Clearing the description and items stops a later writeAll from using stale items.
		SystemEnv.description =null;//清除监控指标内容
		this.items.clear();
        // Marks the agent as stopped for code that reads the shared connection status.
        ControllerConnection.agentStatus =0;
        this.running=false;
        LogHelper.printAndLogError("finish...");
	}

    /**
     * Writes a 0 value and logs; the caller still writes the array, so the code keeps a value
     * slot.
     */
    public void writeError(Exception e,byte[] ea){
        Bytes.putValue(0, 4,ea,0);
        LogHelper.logError(tag(),"",e);
    }

    /**
     * Same as the Exception overload, for Errors such as failures thrown by native metric calls.
     */
    public void writeError(Error e,byte[] ea){
        Bytes.putValue(0, 4,ea,0);
        LogHelper.logError(tag(),"",e);
    }

    /**
     * Log tag shared by every message from this class.
     */
    public String tag(){
		return "PET4";
	}

	/**
	 * Local run: a 1-second interval, three description lines, and no controller connection.
	 */
	public static void main(String[] args) throws Exception{
		String s="1\r\ncpu,-1@11111,11113\r\ncpu,0@22211,22213\r\nalldisk@33,35";
		StatisticThread j=null;
		if (j==null) j=new StatisticThread(null);
		j.initialStatistic(s);
		j.start();
	}
}
