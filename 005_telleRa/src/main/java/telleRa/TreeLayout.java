/*
 * Splits a parent task's load settings among its direct children. totalUsers, caps, limit and step
 * are divided as evenly as integers allow. For the shaped series types, computeExtra (with
 * countSteps, countSimple and sumSine) finds from the parent's undivided settings how many series
 * terms it takes to reach the parent's total. computeValue (with linearValue, sineValue,
 * stairValue, randomValue and their helpers) then sums that many terms of each child's own split
 * series. All values live as text in each node's runConfig, so every step parses numbers and
 * writes strings back.
 */
package telleRa;

import java.util.Random;

public class TreeLayout {
	  /**
	   * Tree whose top-level nodes layoutAll visits; set only by the constructor.
	   */
	  TaskNode root;
	  
	  public TreeLayout(TaskNode root) {
	    this.root = root;
	  }
	  
	  /**
	   * Works only on parent's direct children and never calls itself. Returns without change when
	   * the parent's script is disabled, it has no runConfig, or it has no children.
	   */
	  public void layoutChildren(TaskNode parent)
	  {
		  if(!parent.script.enabled) return;
		if(parent.runConfig==null) return;
		  
		int nodeCount = parent.getChildCount();
		if(nodeCount==0) return;
		if(nodeCount==1){
			// The only child shares the parent's runConfig object rather than a copy, so later edits to
			// either show in both.
			TaskNode node = (TaskNode) parent.getNextNode();
				node.runConfig = parent.runConfig;
			return;
		}
		// Each field is parsed with Integer.valueOf, so non-numeric text throws
		// NumberFormatException. totalUsers, caps, limit and step are each split into a quotient
		// and a remainder, and the first remainder children get one more. Example: caps 10 over 3
		// children gives 4, 3, 3.
		int value = Integer.valueOf(parent.runConfig.totalUsers);
		int remainder_value = value % nodeCount;
		int value_per_node = value/nodeCount;
		int start = Integer.valueOf(parent.runConfig.caps);
		int remainder_start = start % nodeCount;
		int start_per_node = start/nodeCount;
		int end = Integer.valueOf(parent.runConfig.limit);
		int remainder_end = end % nodeCount;
		int end_per_node = end/nodeCount;
		int step = Integer.valueOf(parent.runConfig.step);
		int remainder_step = step % nodeCount;
		int step_per_node = step/nodeCount;
		int per_per_node;
		int period = Integer.valueOf(parent.runConfig.keepTime);
		
		//每颗儿子树至少包含多少个节点
		per_per_node = computeExtra(parent,value,start,end,step,period);			

		// getNextNode is used as the first child here, and the loop moves on with getNextSibling.
		TaskNode currentNode = (TaskNode) parent.getNextNode();
		boolean child_seg = false;
		if(parent.getChildCount()==1) child_seg = true;
		while(currentNode != null){//to each child node
			currentNode.runConfig = null;
			currentNode.runConfig = parent.runConfig.copy(child_seg);
			//split value
			if(value!=0){
				// Type 5 splits totalUsers with the remainder handed out one apiece. Other types
				// split it evenly without the remainder only when computeExtra returned 0.
				// Otherwise they keep the copied total until computeValue rewrites it below.
				if(parent.runConfig.modelType==5){
					if(remainder_value>0){
						remainder_value--;
						currentNode.runConfig.totalUsers = String.valueOf(value_per_node+1);
					} else{	
						currentNode.runConfig.totalUsers = String.valueOf(value_per_node);
					}
				} else if(value!=0&&per_per_node==0)
					currentNode.runConfig.totalUsers = String.valueOf(value_per_node);				
			}
			//split start
			if(remainder_start>0){
				remainder_start--;
				currentNode.runConfig.caps = String.valueOf(start_per_node+1);
			} else
				currentNode.runConfig.caps = String.valueOf(start_per_node);
			//split end
			if(remainder_end>0){
				remainder_end--;
				currentNode.runConfig.limit = String.valueOf(end_per_node+1);
			} else	{
				currentNode.runConfig.limit = String.valueOf(end_per_node);
			}
			//split step
			if(remainder_step>0){
				remainder_step--;
				currentNode.runConfig.step = String.valueOf(step_per_node+1);
			} else
				currentNode.runConfig.step = String.valueOf(step_per_node);
			
			// linear types without a step: move the range onto the first node whose end stays non-negative
			if((currentNode.runConfig.modelType==1||
					 currentNode.runConfig.modelType==2)&&currentNode.runConfig.step.equals("0")){
				// gap is this node's range after the split. It is added to the limit of the first
				// child, counting from index 0, whose limit plus gap is non-negative. The search
				// stops at the current node at the latest, and the current node is then flattened
				// so that limit equals caps.
				int gap =  Integer.valueOf(currentNode.runConfig.limit)-Integer.valueOf(currentNode.runConfig.caps);
				TaskNode the_last_node = (TaskNode) parent.getChildAt(0);
				int the_last_end = Integer.valueOf(the_last_node.runConfig.limit);
				the_last_end += gap;	
				while(the_last_node!=currentNode&&the_last_end<0){
					the_last_node = (TaskNode) the_last_node.getNextSibling();
					the_last_end = Integer.valueOf(the_last_node.runConfig.limit)+ gap;
				}
				currentNode.runConfig.limit = currentNode.runConfig.caps;
				the_last_node.runConfig.limit = String.valueOf(the_last_end);
			}		
			currentNode = (TaskNode) currentNode.getNextSibling();
		}
		// Each child runs per_per_node terms of its own series. computeValue writes that sum into
		// the child's totalUsers, and the sums are added up to compare with the parent's total.
		if(value!=0&&per_per_node!=0&&parent.runConfig.modelType!=5){
			int cur_sum = 0;
			TaskNode child = (TaskNode) parent.getNextNode();
			while(child!=null){
				cur_sum += computeValue(child,per_per_node);
				child = (TaskNode) child.getNextSibling();
			}
			// take the surplus off the last child that can absorb it
			if(cur_sum!=value){
				// pass is the surplus. A deficit makes it negative, so the last child always
				// passes num > pass and gets the shortfall added. Example: children summing to 103
				// against 100 give pass 3, taken from the last child holding more than 3. If no
				// child holds more than pass, the totals stay as computed.
				int pass = cur_sum - value;
				int child_index = parent.getChildCount()-1;
				while(child_index>=0){
					child = (TaskNode) parent.getChildAt(child_index);
					int num = Integer.valueOf(child.runConfig.totalUsers);
					if(num > pass){
						num -= pass;
						child.runConfig.totalUsers = String.valueOf(num);
						break;
					}
					child_index--;
				}
			}
		}
	  }
	  
	  /**
	   * layoutChildren does not recurse, so only the children of these top-level nodes are
	   * redistributed.
	   */
	  public void layoutAll(){
		  // Only the root's first node and that node's siblings are laid out, and nodes marked
		  // hasError are skipped.
		  TaskNode child = (TaskNode) root.getNextNode();
		  while(child!=null){
			  if(!child.hasError)
			  layoutChildren(child);
			  child = (TaskNode) child.getNextSibling();
		  }
	  }
	  
	  
	  /**
	   * Returns how many terms of the parent's series it takes for their running sum to reach
	   * value. It returns 0 when value is 0 or the model type has no branch here, such as 5, and
	   * layoutChildren treats that 0 as the even-split case.
	   */
	  public int computeExtra(TaskNode parent,int value, int start, int end, int step, int period){
		int	per_per_node = 0;
		if(value == 0) return 0;
		
		if(parent.runConfig.modelType==0||
		   parent.runConfig.modelType==7){
			// Every term equals caps, so the count is value divided by start, rounded up. Example:
			// 10 at 3 per term needs 4. A start of 0 throws ArithmeticException.
			per_per_node = value / start;
			if(value % start != 0 ) per_per_node++;
		}					
		else if(parent.runConfig.modelType==1){
			// The first argument is the length of one ramp: (end-start)/step+1 levels, each held
			// for keepTime terms. Example: start 1, end 5, step 2, keepTime 2 gives 6 terms,
			// 1,1,3,3,5,5. The decreasing branch below swaps start and end and passes a negated
			// step.
			per_per_node = countSteps(parent, ((end-start+step)*period/step), value, start, end, step, period);
		}
		else if(parent.runConfig.modelType==2){
			per_per_node = countSteps(parent, ((start-end+step)*period/step), value, start, end, 0-step, period);
		}
		else if(parent.runConfig.modelType==3){
			// One cycle is 2*period terms. Term i is start plus gap times |sin(i·π/(2·period))|,
			// rounded with an exact .5 rounding down, so it peaks at end when i equals period.
			// Whole cycles are counted directly, and sumSine counts the leftover.
			int values_per_sine = 2 * period;
			int sum_one_sine = 0;
			int gap = end-start;
			double refactor = 1.0D / period * (Math.PI / 2);
			for(int i=0;i<values_per_sine;i++)
			{
				double df =gap* Math.abs(Math.sin(refactor*i));
				if(df-(int)df>0.5) df+=1;
				sum_one_sine += (int)(start + df);
			}
			if(value % sum_one_sine == 0)
				per_per_node = values_per_sine * (value / sum_one_sine);
			else if(value < sum_one_sine)
				per_per_node = sumSine(value, start, gap, refactor);
			else{
				per_per_node = (value / sum_one_sine)*values_per_sine 
					+ sumSine(value - (value / sum_one_sine) * sum_one_sine, start, gap, refactor);				
			}
		}
		else if(parent.runConfig.modelType==4){
			// A stair is period terms of start followed by one term of end. Example: start 2, end
			// 10, period 3 gives the stair 2,2,2,10, summing to 16. A value of 20 is one stair (4
			// terms) plus 4 left over, which lies within the start terms and needs 2 more, so the
			// count is 6.
			int value_per_sub = period+1;
			int sum_one_stair = start*period + end;
			if(value % sum_one_stair == 0)
				per_per_node = value_per_sub * (value / sum_one_stair);
			else if(value < sum_one_stair){
				if(value>sum_one_stair-end){
					per_per_node = period+1;
				}else{
					per_per_node = value / start;
					if(value % start != 0 ) per_per_node++;
				}
			}
			else{
				int times = value / sum_one_stair;
				per_per_node = times*value_per_sub;
				int cur_value = value - times*sum_one_stair;
				if(cur_value>sum_one_stair-end){
					per_per_node = per_per_node + period+1;
				}else{
					per_per_node = per_per_node + cur_value/start;
					if(cur_value % start != 0 ) per_per_node++;
				}				
			}
		}
		else if(parent.runConfig.modelType == 6){
			int per = 0;
			int gap = end-start;		
			// The step field serves here as a spike value placed over the sine curve. The loop
			// sums terms until the running sum reaches value and returns the zero-based index of
			// that term, so a value covered by the first term returns 0.
			int refactor = Integer.valueOf(parent.runConfig.step);
			double refactor2 = 1.0D / period * (Math.PI / 2);
			Random r = null;	
			int rounds = 0;
			int random_nums = 0;
			int scale = Integer.MAX_VALUE;//every scale terms: 2p, 4p, 8p
			int scale_4 = Integer.MAX_VALUE;
			int scale_8 = Integer.MAX_VALUE;
			
			// mode 0 puts the step value at seeded random positions, modes 1-3 every 2, 4 or 8 periods
			if(parent.runConfig.chooseType == 0){
				// The seed depends only on end, start, period and step, so equal settings always
				// give the same spikes. Because random_nums grows by 4 after each spike, spike k
				// (counting from 0) lands at an index in [2p+4kp, 4p+4kp).
				r = new Random((end+start)*(end-start)*period+refactor);
				scale = 2*period;
				rounds = r.nextInt(scale) + scale;
			}else if(parent.runConfig.chooseType==1){
				scale = 2*period;
			}
			else if(parent.runConfig.chooseType==2){
				scale_4 = 4*period;
			}
			else if(parent.runConfig.chooseType==3){
				scale_8 = 8*period;
			}
		
			while(true)
			{
				// The third test uses the non-short-circuit &, so per_per_node % scale_8 is
				// evaluated in every mode. scale_8 stays Integer.MAX_VALUE outside mode 3, which
				// keeps that a valid division. Modes 1-3 also spike at index 0.
				int term;
				if(parent.runConfig.chooseType==0&&per_per_node==rounds){
					term = refactor;
					random_nums += 4;
					rounds = r.nextInt(scale) + scale + random_nums * period;
				}else if(parent.runConfig.chooseType==1&&per_per_node%scale==0||parent.runConfig.chooseType==2&&per_per_node%scale_4==0
						||(parent.runConfig.chooseType==3)&(per_per_node%scale_8==0)){
					term = refactor;
				}else{	
					double df =gap* Math.abs(Math.sin(refactor2*per_per_node));
					if(df-(int)df>0.5) df+=1;
					term = (int)(start + df);
				}
				per = per + term;
				if(per>=value) return per_per_node;
				per_per_node++;
			}
		}
		return per_per_node;
	}

	  /**
	   * One full pass of the ramp has period terms summing to period_value, the trapezoid
	   * (end+start)*period/2. For 1 to 5 that is 6*6/2 = 18, which equals 1+1+3+3+5+5. chooseType
	   * 0 repeats the ramp, 1 runs it once then holds at end, and other values alternate forward
	   * and backward passes.
	   */
	  public int countSteps(TaskNode parent,int period, int value, int start, int end, int step, int values_per_step){
			int per_per_node = 0;
			int period_value = (end+start)*period/2;
			int residule = value;
			if(parent.runConfig.chooseType==0){
				if(value % period_value==0)		
					per_per_node =residule/period_value*period;
				else if(value < period_value){	
					per_per_node = countSimple(value, start, end, step, values_per_step);
				}
				else{
					int iteration = residule/period_value;
					per_per_node = iteration*period+countSimple(value-iteration*period_value, start, end, step, values_per_step);				
				}
			}
			else if(parent.runConfig.chooseType==1){
				if(value < period_value){
					per_per_node = countSimple(value, start, end, step, values_per_step);
				}else{
					residule = value - period_value;
					per_per_node = period;
					// Past the ramp every term equals end, so the rest needs residule/end, rounded
					// up.
					per_per_node += residule/end;
					if(residule%end!=0) per_per_node++;					
				}
			}
			else{
				if(value % period_value==0)
					per_per_node = residule/period_value*period;
				else if(value < period_value){
					per_per_node = countSimple(value, start, end, step, values_per_step);
				}
				else{
					int iteration = residule/period_value;
					residule = value - iteration * period_value;
					// every other period runs backwards
					if(iteration%2==0)
						per_per_node = iteration*period+countSimple(residule, start, end, step, values_per_step);
					else
						per_per_node = iteration*period+countSimple(residule, end, start, 0-step, values_per_step);
				}
			}
		return per_per_node;
	  }

	  /**
	   * Counts terms of a stepped ramp that starts at start and rises by step after every
	   * values_per_step terms, until their sum covers value. Example: value 7, start 1, step 2,
	   * values_per_step 2 gives terms 1,1,3,3, which leave -1, so the count is 4. A value below
	   * start still counts as one term.
	   */
	  public int countSimple(int value, int start, int end, int step, int values_per_step)
	  {
			if(value < start) return 1;
			int per_per_node = 0;
			int cur_step = start;
			int cnt = 0;
			while(value > 0){
				per_per_node = per_per_node + 1;
				value = value - cur_step;
				cnt++;			
				if(cnt==values_per_step)
				{
					cnt = 0;
					cur_step += step;
				}
			}
			return per_per_node;
	  }
	  
	  /**
	   * Counts sine terms from index 0 until the running sum reaches value, using computeExtra's
	   * rounding. The do-while makes the result at least 1.
	   */
	  public int sumSine(int value,int start, int gap, double section){
			if(value<start)
				return 1;
			int cnt=0;
			int total_sum=0;
			int per_pre_node=0;
			do{				
				double df = gap * Math.abs(Math.sin(section*cnt));
				if(df-(int)df>0.5) df+=1;	
				total_sum += (int)(start+df);
				cnt++;
			}while(total_sum<value);
			per_pre_node = cnt;
			return per_pre_node;
	  }

	  
	  /**
	   * Writes into the child's totalUsers the sum of the first nodes_in_tree terms of the child's
	   * own split series, and returns that sum. Model types without a branch here get 1.
	   */
	  public int computeValue(TaskNode child, int nodes_in_tree){
		  int value_per_node = 1;	
		  if(child.runConfig.modelType==0||
			 child.runConfig.modelType==7	){
				value_per_node = nodes_in_tree * Integer.valueOf(child.runConfig.caps);
		  }else  if(child.runConfig.modelType==1){
				value_per_node = linearValue(child,nodes_in_tree,true);
			}
			else if(child.runConfig.modelType==2){
				value_per_node = linearValue(child,nodes_in_tree,false);
			}
			else if(child.runConfig.modelType==3){
				value_per_node = sineValue(child,nodes_in_tree);
			}
			else if(child.runConfig.modelType==4){
				value_per_node = stairValue(child,nodes_in_tree);
			}			
			else if(child.runConfig.modelType==6){
				value_per_node = randomValue(child, nodes_in_tree);
			}     
		  child.runConfig.totalUsers = String.valueOf(value_per_node);
		  return value_per_node;
	  }

	  /**
	   * Sum counterpart of countSteps, built from the child's fields. A flat range returns
	   * nodes_in_tree times start, or 0 when both are 0, and returns before step is read. Example:
	   * start 1, end 5, step 2, keepTime 2, chooseType 0 and 8 terms give one ramp of 18 plus 1+1,
	   * which is 20.
	   */
	  public int linearValue(TaskNode child, int nodes_in_tree, boolean is_inc)
	  {
		  int start = Integer.valueOf(child.runConfig.caps);
		  int end = Integer.valueOf(child.runConfig.limit);
		  int value_per_node = 0;
				if(end==start) 
				{
					if(end!=0)
						value_per_node = nodes_in_tree * start;
					return value_per_node;
				}
				int step = Integer.valueOf(child.runConfig.step);
				int values_per_step = Integer.valueOf(child.runConfig.keepTime);
				int period = 0;
				if(is_inc==true)
					period = (end-start+step)*values_per_step/step;
				else
					period = (start-end+step)*values_per_step/step;
				if(!is_inc)
					step = 0 - step;
				if(child.runConfig.chooseType==0){
					if(nodes_in_tree % period==0)
					{
						value_per_node = nodes_in_tree/period*((end+start)*period/2);
					}
					else if(nodes_in_tree > period){
						value_per_node = nodes_in_tree/period*((end+start)*period/2)
								+ countSimpleSum(nodes_in_tree % period, start, step, values_per_step);
					}
					else{
						value_per_node = countSimpleSum(nodes_in_tree, start, step, values_per_step);
					}
				}else if(child.runConfig.chooseType==1){
					if(nodes_in_tree < period)
						value_per_node = countSimpleSum(nodes_in_tree, start, step, values_per_step);
					else{
						value_per_node = (end+start)*period/2 + end*(nodes_in_tree-period);
					}
				}
				else{
					if(nodes_in_tree % period==0)
					{
						value_per_node = nodes_in_tree/period*((end+start)*period/2);
					}
					else if(nodes_in_tree > period){
						int iteration = nodes_in_tree/period;
						value_per_node = (end+start)*period/2*iteration;
						int residule = nodes_in_tree % period;
						// every other period runs backwards
						if(iteration%2==0){
							value_per_node += countSimpleSum(residule, start, step, values_per_step);
						}
						else{
							value_per_node += countSimpleSum(residule, end, 0-step, values_per_step);
						}
					}
					else
						value_per_node = countSimpleSum(nodes_in_tree, start, step, values_per_step);
				}
		  return value_per_node;
	  }

	  /**
	   * Sums the first value terms of countSimple's stepped ramp. Example: 4 terms from 1 with
	   * step 2 every 2 terms give 1+1+3+3 = 8. A value of zero or less gives 0.
	   */
	  public int countSimpleSum(int value, int start, int step, int values_per_step)
	  {
		  int value_per_node = 0;
		  int iteration = value;
			int cur_step = start;
			int cur_i = 0;
			while(iteration>0)
		  {
				value_per_node += cur_step;
				iteration--;
				cur_i++;
				if(cur_i==values_per_step)
				{
					cur_i = 0;
					cur_step += step;
				}
		 }
			return value_per_node;
	  }

	  /**
	   * Builds the same cycle as computeExtra's sine branch from the child's caps, limit and
	   * keepTime. Whole cycles add sum_one_sine each, and sineRemainder sums the leftover terms.
	   */
	  public int sineValue(TaskNode child, int nodes_in_tree){
		  int i=0;
		  int value_per_node = 0;
		  int start = Integer.valueOf(child.runConfig.caps);
		  int end = Integer.valueOf(child.runConfig.limit);
		  int values_per_sine = Integer.valueOf(child.runConfig.keepTime);
		  int values_per_period = 2 * values_per_sine;
		  int sum_one_sine = 0;
		  int gap = end-start;
			 double refactor = 1.0D / values_per_sine * (Math.PI / 2);
			for(i=0;i<values_per_period;i++)
			{
				double df =gap* Math.abs(Math.sin(refactor*i));
				if(df-(int)df>0.5) df+=1;
					sum_one_sine += (int)(start + df);
			}
			if(nodes_in_tree % values_per_period==0)
				value_per_node = (nodes_in_tree / values_per_period) * sum_one_sine;
			else if(nodes_in_tree>values_per_period){
				int cur_sum = 0;
				value_per_node = (nodes_in_tree / values_per_period) * sum_one_sine;
				int cur_node = nodes_in_tree % values_per_period;
				cur_sum = sineRemainder(cur_node, gap, refactor, start);
				value_per_node += cur_sum;
			}
			else{
				value_per_node = sineRemainder(nodes_in_tree, gap, refactor, start);
			}
		  return value_per_node;
	  }
	 
	  /**
	   * Sums the first value sine terms, always restarting at index 0, so a partial cycle begins
	   * at the low end of the curve.
	   */
	  public int sineRemainder(int value,int gap, double section, int start){
		 int per_per_node = 0;
		 int cnt = 0;
		 while(value>0){
			double df = gap * Math.abs(Math.sin(section*cnt));
			if(df-(int)df>0.5) df+=1;	
			per_per_node += (int)(start+df);
			value--;
			cnt++;
		 }
		 return per_per_node;
	 }

	  /**
	   * Fewer than values_per_sub terms are left over after whole stairs, so each of them falls on
	   * a start-valued step. Example: start 2, end 10, keepTime 3 and 6 terms give 16 + 2*2 = 20,
	   * matching computeExtra's count of 6 for 20.
	   */
	  public int stairValue(TaskNode child, int nodes_in_tree){
		  int value_per_node = 0;
		  int start = Integer.valueOf(child.runConfig.caps);
		  int end = Integer.valueOf(child.runConfig.limit);
		  int values_per_stair = Integer.valueOf(child.runConfig.keepTime);
		  int values_per_sub = values_per_stair+1;
		  int sum_one_stair = start*values_per_stair + end;
		  if(nodes_in_tree % values_per_sub==0)
				value_per_node = sum_one_stair * (nodes_in_tree / values_per_sub);
			else if(nodes_in_tree>values_per_sub)
		  {
			  value_per_node = sum_one_stair * (nodes_in_tree/values_per_sub) + (nodes_in_tree % values_per_sub)*start;
			  }
			  else{
				  value_per_node = nodes_in_tree*start;		  
			  }
		  return value_per_node;
	  }

	  /**
	   * Sums nodes_in_tree terms with the same spike and sine rules as computeExtra's type 6
	   * branch. It reads the child's split fields, so the seed and spike positions follow the
	   * child's settings.
	   */
	  public int randomValue(TaskNode child, int nodes_in_tree){
		  int per = 0;	
		  int start = Integer.valueOf(child.runConfig.caps);
		  int end = Integer.valueOf(child.runConfig.limit);
		  int values_per_sine = Integer.valueOf(child.runConfig.keepTime);
		  int gap = end-start;
		  int refactor = Integer.valueOf(child.runConfig.step);
		  double refactor2 = 1.0D / values_per_sine * (Math.PI / 2);
		  Random r = null;	
		  int rounds = 0;
		  int random_nums = 0;
		  int scale = Integer.MAX_VALUE;//every scale terms: 2p, 4p, 8p
		  int scale_4 = Integer.MAX_VALUE;
		  int scale_8 = Integer.MAX_VALUE;
			// mode 0 puts the step value at seeded random positions, modes 1-3 every 2, 4 or 8 periods
			if(child.runConfig.chooseType==0){
				r = new Random( (end+start)*(end-start)*values_per_sine + refactor);		
				scale = 2*values_per_sine;
				rounds = r.nextInt(scale) + scale;
			}else if(child.runConfig.chooseType==1){
				scale = 2*values_per_sine;
			}else if(child.runConfig.chooseType==2){
				scale_4 = 4 * values_per_sine;
			}
			else if(child.runConfig.chooseType==3){
				scale_8 = 8 * values_per_sine;
			}
		  int i = 0;
		while(nodes_in_tree>0)
			{
				int term;
				if(child.runConfig.chooseType==0&&i==rounds){
					term = refactor;
					random_nums += 4;
					rounds = r.nextInt(scale) + scale + random_nums * values_per_sine;
				}
				else if(child.runConfig.chooseType==1&&i%scale==0||child.runConfig.chooseType==2&&i%scale_4==0
						||(child.runConfig.chooseType==3)&(i%scale_8==0)){
					term = refactor;
				}
				else
				{
					double df =gap* Math.abs(Math.sin(refactor2*i));
					if(df-(int)df>0.5) df+=1;
					term = (int)(start + df);
				}
				per = per + term;
				nodes_in_tree--;
				i++;
			}
			return per;
	  }

}
