package telleRa;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.util.StringTokenizer;

import mybase64.BASE64Encoder;

public class AgentCommandBuilder
{
  SettingNode treeNode;
  StatsNode agent = null;
  boolean paraBlocked = false;

  public AgentCommandBuilder(SettingNode node, StatsNode agentNode)
  {
    this.treeNode = node;
    this.agent = agentNode;
  }

  /**
   * Builds the line-oriented config for one node: a header line, then one line of space-separated
   * options, each line ending in CRLF. Returns null if any step throws.
   */
  public byte[] buildConfig() {
    try {
      // Only the initial StringBuilder capacity, so a low guess just means the buffer grows.
      // Example for a tree node with entryCount = 2 and three backupTokens entries: 160 + 60 + 630 = 850.
      int i = 160;
      if (this.agent == null) {
        i += this.treeNode.data.entryCount * 30;
        if (this.treeNode.info.backupTokens != null)
          i += this.treeNode.info.backupTokens.length * 210;
      }
      // This must run before appendRunOptions, which reads savedEnabled to choose between the -phd block
      // and -hie.
      String str = LicenseChecker.resourcePaths.get("log");
      if ((str != null) && (str.equals("1")))
        WebDetailDialog.savedEnabled = false;
      StringBuilder localStringBuilder = new StringBuilder(i);
      appendHeader(localStringBuilder);

      if (this.agent != null) {
        if (LicenseChecker.inactiveFlag) {
          localStringBuilder.append("-clo ");
        }
        appendFilterOptions(localStringBuilder);
        localStringBuilder.append("\r\n");
        // The agent config is encoded as iso-8859-1, while the tree-node config at the end is
        // encoded as utf-8.
        return localStringBuilder.toString().getBytes("iso-8859-1");
      }

      if (LicenseChecker.inactiveFlag) {
        localStringBuilder.append("-clo -clod ");
        // When _$11 is non-zero, Long.MAX_VALUE is sent in place of _$9.
        if (LicenseState.cloudUnlimited == 0)
          localStringBuilder.append(LicenseState.cloudTime);
        else
          localStringBuilder.append(9223372036854775807L);
        localStringBuilder.append(" -clou ");
        localStringBuilder.append(LicenseState.cloudUsers).append(" ");
        localStringBuilder.append(" -clot ");
        localStringBuilder.append(AgentLoadData.cloudTrial).append(" ");
      }
      localStringBuilder.append("-hist ");
      localStringBuilder.append(SettingDialog.summaryInterval);
      localStringBuilder.append(" ");

      // appendCaptureOptions may set paraBlocked, so it must run before the -paraB check below.
      // Otherwise a second -paraB would be written.
      appendCaptureOptions(localStringBuilder);

      if (LicenseChecker.checkedOnce)
        appendHighSpeedOptions(localStringBuilder);
      else {
        appendRunOptions(localStringBuilder);
      }
      localStringBuilder.append("-userB ");
      localStringBuilder.append(this.treeNode.stats.extraIndex);
      localStringBuilder.append(" ");

      if (!this.paraBlocked) {
        try {
          SettingNode parentNode = (SettingNode)this.treeNode.getParent();
          // -paraT is sent as index_siblingCount. For example, node index 2 under a parent with 4
          // children gives "-paraT 2_4".
          if (parentNode.getChildCount() > 1) {
            localStringBuilder.append("-paraB ");
            localStringBuilder.append(this.treeNode.stats.extraIndex);
            localStringBuilder.append(" ");
            if (this.treeNode.rank != -1) {
              localStringBuilder.append("-paraT ");
              localStringBuilder.append(this.treeNode.rank);
              localStringBuilder.append("_");
              localStringBuilder.append(parentNode.getChildCount());
              localStringBuilder.append(" ");
            }
          }
        }
        catch (Exception localException1) {
          // A failure here is only logged, and the rest of the config is still built.
          AnalysisLog.error(getVersion(), "", localException1);
        }
      }

      if ((this.treeNode.stats.extraFlag > 0) && (this.treeNode.stats.rows.size() > 0)) {
        if ((this.treeNode.stats.extraFlag == 1) || (this.treeNode.stats.extraFlag == 3)) {
          try {
            ByteFileUtil.writeFile(LicenseChecker.workDir + "/itsiteration", "1".getBytes());
          }
          catch (Exception localException2)
          {
          }
        }
        boolean bool = false;
        int k = 1;
        try {
          // "^ true" is a plain negation. When it is true, the parent's first rows entry supplies
          // the repeat count k.
          bool = ((SettingNode)this.treeNode.getParent()).info.hasMultipleRows() ^ true;
          if (bool) {
            // If the count fails to parse, k stays 1 and -onePer is not written, but bool stays
            // true.
            k = Integer.valueOf(((SettingNode)this.treeNode.getParent()).info.rows.get(0).factor.trim()).intValue();
            localStringBuilder.append("-onePer ");
          }
        }
        catch (Exception localException3)
        {
        }

        localStringBuilder.append("-tran ");

        // The payload is "extraFlag`name`value`name`value`…". Entries with a blank value are skipped.
        // When the parent repeats (k != 1), each value becomes value@k, for example "x@3".
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append(this.treeNode.stats.extraFlag).append("`");
        for (int j = 0; j < this.treeNode.stats.rows.size(); j++) {
          String[] arrayOfString = this.treeNode.stats.rows.get(j);
          if (arrayOfString[1].trim().length() != 0) {
            localStringBuffer.append(arrayOfString[0]).append("`");

            if ((bool) && (k != 1))
              localStringBuffer.append(arrayOfString[1]).append("@").append(k).append("`");
            else
              localStringBuffer.append(arrayOfString[1]).append("`");
          }
        }
        // Line breaks are stripped from the Base64 text so that it stays one space-free token on
        // the option line.
        localStringBuilder.append(new BASE64Encoder().encode(localStringBuffer.toString().getBytes("utf-8")).replaceAll("\r\n", ""));
        localStringBuilder.append(" ");
      }

      SettingNode parentNode;
      try { parentNode = (SettingNode)this.treeNode.getParent();
        // If the direct parent has no info, the grandparent's info is used instead.
        if (parentNode.info == null) {
          parentNode = (SettingNode)parentNode.getParent();
        }
        if (!parentNode.info.visible) {
          localStringBuilder.append("-nio ");
        }
        // An empty or "0" value sends no -ignRes.
        if ((parentNode.info.description != null) && (parentNode.info.description.trim().length() > 0) && (!"0".equals(parentNode.info.description)))
          localStringBuilder.append("-ignRes ").append(parentNode.info.description).append(" ");
      }
      catch (Exception localException4) {
      }
      if (SettingDialog.reuseSocketIndex == 2) {
        localStringBuilder.append("-scaall ");
      } else if (SettingDialog.reuseSocketIndex == 0) {
        try {
          parentNode = (SettingNode)this.treeNode.getParent();
          if (parentNode.info == null)
            parentNode = (SettingNode)parentNode.getParent();
          if ((parentNode.info.minLevel == 1) && (parentNode.info.mergedFiles.size() <= 1))
            localStringBuilder.append("-sca ");
        }
        catch (Exception localException5) {
        }
      }
      // The single CRLF ends the option line.
      localStringBuilder.append("\r\n");

      return localStringBuilder.toString().getBytes("utf-8");
    } catch (Exception localException6) {
      AnalysisLog.error(getVersion(), "", localException6);
    }return null;
  }

  /**
   * Header fields are joined by backticks: name, two global values, a mode digit, and a last value
   * with CRLF removed so it cannot break the header line.
   */
  public void appendHeader(StringBuilder paramStringBuilder)
  {
    if (this.agent != null)
      paramStringBuilder.append(this.agent.summary.agentName);
    else {
      paramStringBuilder.append(this.treeNode.getUserObject());
    }
    paramStringBuilder.append("`");
    paramStringBuilder.append(Resources.unusedInt8);
    paramStringBuilder.append("`");
    paramStringBuilder.append(PortListener.closed);
    paramStringBuilder.append("`");
    // The mode digit is 3 for high-speed runs, 0 for agents, and 1 for the attempts <= 1 and savedPrintLog case.
    // Otherwise it is attempts, except that 3 is sent as 4.
    if (LicenseChecker.checkedOnce)
      paramStringBuilder.append(3);
    else if (this.agent != null)
      paramStringBuilder.append(0);
    else if ((PortListener.attempts <= 1) && (WebDetailDialog.savedPrintLog))
      paramStringBuilder.append(1);
    else {
      paramStringBuilder.append(PortListener.attempts == 3 ? 4 : PortListener.attempts);
    }
    paramStringBuilder.append("`");
    paramStringBuilder.append(Resources.unusedString1.replaceAll("\r\n", ""));
    paramStringBuilder.append("\r\n");
  }

  /**
   * Appends the capture, filter, proxy and script options for a tree node. It may set paraBlocked
   * as a side effect.
   */
  public void appendCaptureOptions(StringBuilder paramStringBuilder)
  {
    if (ControlToolBar.sourceIpMode == 2) {
      paramStringBuilder.append("-iS ");
      if (this.treeNode.data.info != null) {
        paramStringBuilder.append("-sM ");
        paramStringBuilder.append(this.treeNode.data.info);
        paramStringBuilder.append(" ");
      }
      // -dM, -g and -aDM are mutually exclusive; -aDM is the fallback.
      if ((this.treeNode.group != null) && (this.treeNode.group.index == 1) && (this.treeNode.group.sourceName != null)) {
        paramStringBuilder.append("-dM ");
        paramStringBuilder.append(this.treeNode.group.sourceName);
        paramStringBuilder.append(" ");
      } else if ((this.treeNode.group != null) && (this.treeNode.group.index == 2) && (this.treeNode.group.sourceTitle != null) && (this.treeNode.group.sourceTitle.length() > 0)) {
        paramStringBuilder.append("-g ");
        paramStringBuilder.append(this.treeNode.group.sourceTitle);
        paramStringBuilder.append(" ");
      } else {
        paramStringBuilder.append("-aDM ");
      }
    }
    if ((ControlToolBar.sourceIpMode > 0) && (this.treeNode.data.entryCount > 0)) {
      paramStringBuilder.append("-sI ");
      this.treeNode.data.appendEntries(paramStringBuilder);
      paramStringBuilder.append(" ");
    }
    // Sends the range as "from-to", for example "-sP 1000-2000". -aP is sent when no complete
    // range is enabled.
    if ((this.treeNode.group != null) && (this.treeNode.group.enabled) && (!this.treeNode.group.visible) && (this.treeNode.group.host.length() > 0) && (this.treeNode.group.path.length() > 0)) {
      paramStringBuilder.append("-sP ");
      paramStringBuilder.append(this.treeNode.group.host);
      paramStringBuilder.append("-");
      paramStringBuilder.append(this.treeNode.group.path);
      paramStringBuilder.append(" ");
    } else {
      paramStringBuilder.append("-aP ");
    }

    if ((DnsSettingsDialog.dnsEnabled) && (hasText(DnsSettingsDialog.dnsIp))) {
      paramStringBuilder.append("-nI ");
      paramStringBuilder.append(DnsSettingsDialog.dnsIp);
      paramStringBuilder.append(" ");
      if (hasText(DnsSettingsDialog.dnsPort)) {
        paramStringBuilder.append("-nP ");
        paramStringBuilder.append(DnsSettingsDialog.dnsPort);
        paramStringBuilder.append(" ");
      }
      if (DnsSettingsDialog.useTcp) {
        paramStringBuilder.append("-nT ");
      }
      paramStringBuilder.append("-nTp ");
      paramStringBuilder.append(DnsSettingsDialog.dnsTypeIndex);
      paramStringBuilder.append(" ");
    }

    if ((this.treeNode.group != null) && (this.treeNode.group.secure) && (hasText(this.treeNode.group.userName))) {
      if (hasText(this.treeNode.group.password)) {
        paramStringBuilder.append("-rP ");
        paramStringBuilder.append(this.treeNode.group.password);
        paramStringBuilder.append(" ");
      }
      paramStringBuilder.append("-rp ");
      paramStringBuilder.append(this.treeNode.group.userName);
      paramStringBuilder.append(" ");
    }

    // Setting paraBlocked stops buildConfig from adding its own sibling-based -paraB.
    if ((this.treeNode.group != null) && (this.treeNode.group.remember) && (hasText(this.treeNode.group.note)) && (hasText(this.treeNode.group.comment))) {
      this.paraBlocked = true;
      paramStringBuilder.append("-paraB ");
      if ((this.treeNode.group.note != null) && (this.treeNode.group.note.length() > 0))
        paramStringBuilder.append(this.treeNode.group.note);
      else
        paramStringBuilder.append("0");
      paramStringBuilder.append(" ");
      if ((this.treeNode.group.comment != null) && (this.treeNode.group.comment.length() > 0) && (!this.treeNode.group.comment.equals("0"))) {
        paramStringBuilder.append("-paraL ");
        paramStringBuilder.append(this.treeNode.group.comment);
        paramStringBuilder.append(" ");
      }
    }
    if ((this.treeNode.group != null) && (this.treeNode.group.strict)) {
      if (this.treeNode.group.timeout == 1)
        paramStringBuilder.append("-nFP ");
      if (hasText(this.treeNode.group.label)) {
        paramStringBuilder.append("-sFt ");
        // Spaces become underscores because options are split on spaces. -ft takes the place of
        // -sFt only in mode 2.
        paramStringBuilder.append(this.treeNode.group.label.replace(" ", "_"));
        paramStringBuilder.append(" ");
      } else if (ControlToolBar.sourceIpMode == 2) {
        paramStringBuilder.append("-ft ");
      }
      if (hasText(this.treeNode.group.contentType)) {
        paramStringBuilder.append("-iPL ");
        paramStringBuilder.append(this.treeNode.group.contentType);
        paramStringBuilder.append(" ");
      }
      if (hasText(this.treeNode.group.cookie)) {
        paramStringBuilder.append("-ms ");
        paramStringBuilder.append(this.treeNode.group.cookie);
        paramStringBuilder.append(" ");
      }
      if (hasText(this.treeNode.group.accept)) {
        paramStringBuilder.append("-mUO ");
        paramStringBuilder.append(this.treeNode.group.accept);
        paramStringBuilder.append(" ");
      }
      if (hasText(this.treeNode.group.referer)) {
        paramStringBuilder.append("-recB ");
        paramStringBuilder.append(this.treeNode.group.referer);
        paramStringBuilder.append(" ");
      }
    } else if (ControlToolBar.sourceIpMode == 2) {
      paramStringBuilder.append("-ft ");
    }
    OptionEntry scriptItem;
    int m;
    // With no script list, or when hasSpecial is set, the single script pair is sent as "-sc a`b", plus
    // "-st c`d" if both of those are present. Otherwise every enabled script is listed after -cSs,
    // each followed by a backtick.
    if ((this.treeNode.info.hasSpecial) || (CipherSuiteTable.suites == null) || (CipherSuiteTable.suites.size() <= 0)) {
      if ((this.treeNode.info.hasSpecial) && (KeystoreSettings.keystoreFile.length() > 0) && (KeystoreSettings.keystoreAlias.length() > 0)) {
        paramStringBuilder.append("-ts ");
        paramStringBuilder.append(CipherSuiteTable.version);
        paramStringBuilder.append(" ");
        paramStringBuilder.append("-sc ");
        paramStringBuilder.append(KeystoreSettings.keystoreFile);
        paramStringBuilder.append("`");
        paramStringBuilder.append(KeystoreSettings.keystoreAlias);
        if ((KeystoreSettings.storePassword != null) && (KeystoreSettings.storePassword.length() > 0) && (KeystoreSettings.keyPassword != null) && (KeystoreSettings.keyPassword.length() > 0)) {
          paramStringBuilder.append(" ");
          paramStringBuilder.append("-st ");
          paramStringBuilder.append(KeystoreSettings.storePassword);
          paramStringBuilder.append("`");
          paramStringBuilder.append(KeystoreSettings.keyPassword);
        }
        paramStringBuilder.append(" ");
      }
    }
    else {
      paramStringBuilder.append("-ts ");
      paramStringBuilder.append(CipherSuiteTable.version);
      paramStringBuilder.append(" -cSs ");
      int i = CipherSuiteTable.suites.size();
      for (m = 0; m < i; m++) {
        scriptItem = CipherSuiteTable.suites.get(m);
        if (scriptItem.enabled) {
          paramStringBuilder.append(scriptItem.index);
          paramStringBuilder.append("`");
        }
      }
      paramStringBuilder.append(" ");

      if ((CertTableModel.certs != null) && (CertTableModel.certs.size() > 0)) {
        paramStringBuilder.append("-ce ");
        // stays 1 while no complete entry was written, then a lone separator is appended
        m = 1;
        i = CertTableModel.certs.size();
        for (int j = 0; j < i; j++) {
          StringPair entry = CertTableModel.certs.get(j);
          if ((entry.key != null) && (entry.key.length() > 0) && (entry.value != null) && (entry.value.length() > 0)) {
            m = 0;
            paramStringBuilder.append(entry.key);
            paramStringBuilder.append("`");
            paramStringBuilder.append(entry.value);
            paramStringBuilder.append("`");
          }
        }
        if (m != 0) {
          paramStringBuilder.append("`");
        }
        paramStringBuilder.append(" ");
      }
    }
  }

  /**
   * A fixed option set using the same keys that appendRunOptions computes.
   */
  public void appendHighSpeedOptions(StringBuilder paramStringBuilder)
  {
    paramStringBuilder.append("-iCp 2 -spd 10 -mT 0 -tU 2 -ps 2 ");
  }

  /**
   * Appends the load-shape options. It reads and updates the static user total
   * LicenseChecker.savedTime, so each call depends on the earlier ones.
   */
  public void appendRunOptions(StringBuilder paramStringBuilder)
  {
    paramStringBuilder.append("-iCp ");
    // -iCp 0 is followed by either -iTs with a value other than "0", or -awO.
    if (this.treeNode.stats.isCaps == 0) {
      paramStringBuilder.append(0);
      if ((this.treeNode.stats.loopTimes != null) && (this.treeNode.stats.loopTimes.trim().length() != 0) && (!"0".equals(this.treeNode.stats.loopTimes.trim()))) {
        paramStringBuilder.append(" -iTs ");
        paramStringBuilder.append(this.treeNode.stats.loopTimes);
      } else {
        paramStringBuilder.append(" -awO");
      }
      if ((this.treeNode.stats.extraName != null) && (!this.treeNode.stats.extraName.equals("0"))) {
        paramStringBuilder.append(" -ist ");
        paramStringBuilder.append(this.treeNode.stats.extraName);
      }
    } else {
      paramStringBuilder.append(this.treeNode.stats.isCaps);
    }
    paramStringBuilder.append(" ");

    int m;
    int n = 1;
    int i1 = 100;
    if (LicenseChecker.inactiveFlag) {
      paramStringBuilder.append("-spd ");
      // The rate is divided by _$42 only when _$42 is at least 2. For example, 100 with _$42 = 4
      // gives -spd 25. The result n also caps -ps below.
      n = Math.round(AgentLoadData.cloudSpeed / (LicenseChecker.runMode < 2 ? 1 : LicenseChecker.runMode));
      paramStringBuilder.append(n);
      paramStringBuilder.append(" ");
    } else if (LicenseChecker.checkEnabled) {
      if ((LicenseChecker.pauseFlag) && (LicenseChecker.agentGroup6.size() > 0))
        m = (int)LicenseState.agentLimit;
      else
        m = (int)LicenseState.userLimit;
      paramStringBuilder.append("-spd ");
      n = Math.round(m / (LicenseChecker.runMode < 2 ? 1 : LicenseChecker.runMode));
      paramStringBuilder.append(n);
      paramStringBuilder.append(" ");
    } else {
      paramStringBuilder.append("-spd ");
      n = Math.round(LicenseState.userLimit / (LicenseChecker.runMode < 2 ? 1 : LicenseChecker.runMode));
      paramStringBuilder.append(n);
      paramStringBuilder.append(" ");
    }

    paramStringBuilder.append("-mT ");
    // Sends 4 whenever isCaps is 0, otherwise modelType.
    paramStringBuilder.append(this.treeNode.stats.isCaps == 0 ? 4 : this.treeNode.stats.modelType);
    paramStringBuilder.append(" ");

    paramStringBuilder.append("-tU ");
    int k = 10;
    // The user limit is _$23 × 3.14, rounded. For example, _$23 = 10 gives 31.4 + 0.5, truncated
    // to 31.
    long l = (long)(LicenseState.edition * 3.14D + 0.5D);
    if (LicenseChecker.checkEnabled) {
      if (LicenseChecker.inactiveFlag) {
        l = LicenseState.cloudUsers;
      }
      else if ((this.treeNode.info.minLevel != 1) && (l > k)) {
        l = k;
      }
    }
    // A limit of 99999999 or more means no check is made: the requested count is sent as is and
    // only added to the total.
    if (l >= 99999999L) {
      paramStringBuilder.append(this.treeNode.stats.totalUsers);
      LicenseChecker.savedTime += Integer.valueOf(this.treeNode.stats.totalUsers).intValue();
    } else {
      m = Integer.valueOf(this.treeNode.stats.totalUsers);
      if (m == 0) {
        // A requested count of 0 means "the whole limit", that is l + 1, which always trips the
        // check below unless _$17 is set.
        m = (int)l + 1;
      }
      if (m == 0)
        paramStringBuilder.append(m);
      else if ((!this.treeNode.info.hasSpecial) && (LicenseChecker.savedTime + m > l))
      {
        // Sends only what is left of the limit, and at least 1 once the total has reached it. For
        // example, with l = 31 and a total of 25, a request of 10 sends 6.
        if (LicenseChecker.savedTime >= l)
          paramStringBuilder.append("1");
        else {
          paramStringBuilder.append(l - LicenseChecker.savedTime);
        }
        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, new String(new byte[] { 108, 105, 99, 101, 110, 115, 101, 58, 116, 111, 116, 97, 108, 32, 117, 115, 101, 114, 115, 32, 109, 117, 115, 116, 32, 98, 101, 32, 108, 101, 115, 115, 32, 116, 104, 97, 110, 32 }) + l);
      } else {
        paramStringBuilder.append(m);
      }

      // The running total grows by the requested m, not by the value that was sent.
      LicenseChecker.savedTime += m;
    }
    paramStringBuilder.append(" ");
    paramStringBuilder.append("-ps ");
    m = Integer.valueOf(this.treeNode.stats.caps).intValue();
    if (LicenseChecker.inactiveFlag)
      paramStringBuilder.append(m);
    else if (LicenseChecker.checkEnabled)
      paramStringBuilder.append(m > n ? n : m == 0 ? 1 : m);
    else {
      paramStringBuilder.append(m);
    }
    paramStringBuilder.append(" ");

    if (hasText(this.treeNode.stats.limit)) {
      paramStringBuilder.append("-li ");
      paramStringBuilder.append(this.treeNode.stats.limit);
      paramStringBuilder.append(" ");
    }

    if (hasText(this.treeNode.stats.keepTime)) {
      paramStringBuilder.append("-kT ");
      paramStringBuilder.append(this.treeNode.stats.keepTime);
      paramStringBuilder.append(" ");
    }

    if (hasText(this.treeNode.stats.step)) {
      paramStringBuilder.append("-sep ");
      paramStringBuilder.append(this.treeNode.stats.step);
      paramStringBuilder.append(" ");
    }

    paramStringBuilder.append("-cT ");
    paramStringBuilder.append(this.treeNode.stats.chooseType);
    paramStringBuilder.append(" ");
    if (this.treeNode.stats.startIndex == 1) {
      paramStringBuilder.append("-stT ");
      paramStringBuilder.append(this.treeNode.stats.startDate);
      paramStringBuilder.append(" ");
    } else if (this.treeNode.stats.startIndex == 2) {
      paramStringBuilder.append("-stT ");
      // Only the first space is replaced, so the value must hold at most one space to stay a
      // single token.
      paramStringBuilder.append(this.treeNode.stats.startTime.replaceFirst(" ", "_"));
      paramStringBuilder.append(" ");
    }

    paramStringBuilder.append("-spT ");
    paramStringBuilder.append(this.treeNode.stats.stopIndex);
    paramStringBuilder.append(" ");
    // Each stopIndex value from 1 to 4 adds its own companion option; other values add none.
    if (this.treeNode.stats.stopIndex == 1) {
      paramStringBuilder.append("-fNS ");
      paramStringBuilder.append(this.treeNode.stats.stopUser);
      paramStringBuilder.append(" ");
    } else if (this.treeNode.stats.stopIndex == 2) {
      paramStringBuilder.append("-fPS ");
      paramStringBuilder.append(this.treeNode.stats.stopPercent);
      paramStringBuilder.append(" ");
    } else if (this.treeNode.stats.stopIndex == 3) {
      paramStringBuilder.append("-tTS ");
      paramStringBuilder.append(this.treeNode.stats.stopDate);
      paramStringBuilder.append(" ");
    } else if (this.treeNode.stats.stopIndex == 4) {
      paramStringBuilder.append("-dTS ");
      paramStringBuilder.append(this.treeNode.stats.stopTime.replaceFirst(" ", "_"));
      paramStringBuilder.append(" ");
    }

    paramStringBuilder.append("-rend ");
    paramStringBuilder.append(this.treeNode.stats.countB);
    if (this.treeNode.stats.countB == 1) {
      // Mode 1 sends "1_a_b"; every other mode sends the mode alone.
      paramStringBuilder.append("_").append(this.treeNode.stats.countC).append("_").append(this.treeNode.stats.countD);
    }

    paramStringBuilder.append(" ");

    if (RunThresholdStore.thresholds.size() > 0) {
      StringBuilder localStringBuilder1 = new StringBuilder();
      try {
        m = RunThresholdStore.thresholds.size();
        for (int i2 = 0; i2 < m; i2++) {
          ResourceNode threadItem = RunThresholdStore.thresholds.get(i2);
          // Skips MonitorResourceNode items and items with id of 16 or more. Items with info.third <= 0
          // are kept only when LicenseChecker.runMode < 2. Accepted items are joined with "_".
          if ((!(threadItem instanceof MonitorResourceNode)) && (threadItem.id < 16) && ((threadItem.info.third > 0) || (LicenseChecker.runMode < 2))) {
            if (localStringBuilder1.length() > 0) {
              localStringBuilder1.append("_");
            }
            threadItem.info.appendTo(localStringBuilder1, threadItem.id);
          }
        }
      }
      catch (Exception localException7) {
      }
      if (localStringBuilder1.length() > 0) paramStringBuilder.append("-thrd ").append(localStringBuilder1.toString()).append(" ");
    }
    if (WebDetailDialog.pendingUsers != null) {
      paramStringBuilder.append("-debug ");
    }

    SettingNode parentNode;
    try
    {
      parentNode = (SettingNode)this.treeNode.getParent();
      if (parentNode.info.mergeEntries != null) {
        paramStringBuilder.append("-meRge ");
      }
      if (parentNode.info.remarks.size() > 0) {
        paramStringBuilder.append("-paraFIndex ");
        paramStringBuilder.append(new BASE64Encoder().encode(JSON.toJSONBytes(parentNode.info.remarks, new SerializerFeature[0])).replaceAll("\r\n", ""));
        paramStringBuilder.append(" ");
      }
    }
    catch (Exception localException8)
    {
    }

    if ((WebDetailDialog.savedEnabled) && (RunRecentFiles.licenseState() <= 0))
    {
      paramStringBuilder.append("-phd ");
      paramStringBuilder.append("-piu ");

      paramStringBuilder.append(WebDetailDialog.savedUsers);
      paramStringBuilder.append(" ");

      if ((!LicenseChecker.checkedOnce) && (LicenseChecker.workDir != null)) {
        if (MonitorState.sizes.size() > 0) {
          // This sets a static value as a side effect, so later calls see savedSaveIndex = 2 as well.
          WebDetailDialog.savedSaveIndex = 2;
        }
        if (this.treeNode.data.isSoleLocalAgent(this.treeNode)) {
          paramStringBuilder.append("-psm 10 -psf ");
          // Spaces in the path become backticks so that the path stays one token.
          paramStringBuilder.append(new File(LicenseChecker.workDir).getAbsolutePath().replace(" ", "`"));
          paramStringBuilder.append(" -pst ");
          String str1 = (String)this.treeNode.getUserObject();
          // Requires an agentNames entry for this node's user object. Otherwise the exception reaches
          // buildConfig, which returns null.
          paramStringBuilder.append(AgentIndexThread.agentNames.get(str1).replace(" ", "`"));
          paramStringBuilder.append(" -psa ");

          Integer localInteger = AgentIndexThread.agentCounts.get(str1);
          if (localInteger == null) localInteger = Integer.valueOf(0);
          paramStringBuilder.append(localInteger);
          paramStringBuilder.append(" ");
        } else if (WebDetailDialog.savedSaveIndex > 0) {
          paramStringBuilder.append("-psm ");
          paramStringBuilder.append(WebDetailDialog.savedSaveIndex);
          paramStringBuilder.append(" -psf ");
          String str2 = new File(LicenseChecker.workDir).getName();
          // When the name is null, the current time in milliseconds is used as the name.
          paramStringBuilder.append(str2 == null ? String.valueOf(System.currentTimeMillis()) : str2);
          paramStringBuilder.append(" -pst ");
          String str1 = (String)this.treeNode.getUserObject();
          paramStringBuilder.append(AgentIndexThread.agentNames.get(str1).replace(" ", "`"));
          paramStringBuilder.append(" -psa ");
          Integer localInteger = AgentIndexThread.agentCounts.get(str1);
          if (localInteger == null) localInteger = Integer.valueOf(0);
          paramStringBuilder.append(localInteger);
          paramStringBuilder.append(" ");
        } else if ((PortListener.attempts == 1) || (WebDetailDialog.savedPrintLog)) {
          paramStringBuilder.append("-psf ");
          String str2 = new File(LicenseChecker.workDir).getName();
          paramStringBuilder.append(str2 == null ? String.valueOf(System.currentTimeMillis()) : str2);
          paramStringBuilder.append(" ");
        }
      }
    }
    else {
      String str2 = LicenseChecker.resourcePaths.get("log");
      // -hie is suppressed when the "log" parameter is "1", the same condition that cleared savedEnabled
      // in buildConfig.
      if ((str2 == null) || (!str2.equals("1"))) {
        paramStringBuilder.append("-hie ");
      }
    }

    try
    {
      parentNode = (SettingNode)this.treeNode.getParent();
      if (parentNode.stats.countA > 1)
        paramStringBuilder.append("-ignInit ");
      if (parentNode.info.hasMultipleRows() ^ true) {
        // The payload is "<parent name>_action`<count>" in Base64, sent only when the parent
        // repeats a number of times other than 1.
        m = Integer.valueOf(parentNode.info.rows.get(0).factor.trim()).intValue();
        if (m != 1)
          paramStringBuilder.append("-loopTran ").append(new BASE64Encoder().encode((parentNode.getUserObject() + "_action`" + m).getBytes("utf-8"))).append(" ");
      }
    }
    catch (Exception localException9)
    {
    }

    if (LicenseChecker.extraData != null)
      try {
        String str3 = new BASE64Encoder().encode(LicenseChecker.extraData).replace("\r\n", "");
        paramStringBuilder.append("-gPara ");
        // The Base64 value is prefixed with a backtick.
        paramStringBuilder.append("`");
        paramStringBuilder.append(str3);
        paramStringBuilder.append(" ");
      } catch (Exception localException10) { }
  }

  public void appendReserved(StringBuilder paramStringBuilder)
  {
  }

  /**
   * Appends the capture and filter options for an agent. It mutates agent fields querySet, refSet and
   * flag, and these are read again by the -mIt flags at the end.
   */
  public void appendFilterOptions(StringBuilder paramStringBuilder)
  {
    paramStringBuilder.append("-iS -rtAg ");

    paramStringBuilder.append("-ssrc ");
    paramStringBuilder.append(MediaAgent.counter);
    // The static counter advances by 100000 on every call, so successive agents get 0, 100000,
    // 200000, … if it starts at 0.
    MediaAgent.counter += 100000;
    paramStringBuilder.append(" ");

    paramStringBuilder.append("-srM ");
    paramStringBuilder.append(this.agent.options.mode);
    paramStringBuilder.append(" ");
    if ((this.agent.summary.info != null) && (this.agent.summary.info.length() > 0)) {
      paramStringBuilder.append("-sM ");
      paramStringBuilder.append(this.agent.summary.info);
      paramStringBuilder.append(" ");
    }

    // Clearing querySet and refSet here forces the last two -mIt flags to 0. This must happen before the
    // appendFlag calls.
    if ((this.agent.options.mode == 2) || (this.agent.options.mode == 1)) {
      this.agent.options.querySet = false;
      this.agent.options.refSet = false;
      if ((this.agent.options.levelSet) && (this.agent.options.tag.length() > 0)) {
        paramStringBuilder.append("-dM ");
        paramStringBuilder.append(this.agent.options.tag);
        paramStringBuilder.append(" ");
      }
      else if ((!this.agent.options.levelSet) && (this.agent.options.tag2 != null) && (this.agent.options.tag2.length() > 0)) {
        paramStringBuilder.append("-g ");
        paramStringBuilder.append(this.agent.options.tag2);
        paramStringBuilder.append(" ");
      } else {
        paramStringBuilder.append("-aDM ");
      }

      paramStringBuilder.append("-frF ");
      paramStringBuilder.append(this.agent.options.count);
      paramStringBuilder.append(" ");
      // count below 2 sends the optional -auF/-viF pair; otherwise -auT and -viT are always sent.
      if (this.agent.options.count < 2) {
        if (this.agent.options.name1.length() > 0) {
          paramStringBuilder.append("-auF ");
          paramStringBuilder.append(this.agent.options.name1);
          paramStringBuilder.append(" ");
        }
        if (this.agent.options.name2.length() > 0) {
          paramStringBuilder.append("-viF ");
          paramStringBuilder.append(this.agent.options.name2);
          paramStringBuilder.append(" ");
        }
      } else {
        paramStringBuilder.append("-auT ");
        paramStringBuilder.append(this.agent.options.index1);
        paramStringBuilder.append(" ");
        paramStringBuilder.append("-viT ");
        paramStringBuilder.append(this.agent.options.index2);
        paramStringBuilder.append(" ");
      }

      paramStringBuilder.append("-oTp ");
      paramStringBuilder.append(this.agent.options.retries);
      paramStringBuilder.append(" ");
    }
    else if (this.agent.options.mode == 0) {
      if (this.agent.options.retries == 2) {
        this.agent.options.querySet = false;
        this.agent.options.refSet = false;
      }
      paramStringBuilder.append("-mMR ");
      paramStringBuilder.append(this.agent.options.retriesSet ? "0" : this.agent.options.level);
      paramStringBuilder.append(" ");

      paramStringBuilder.append("-oTp ");
      paramStringBuilder.append(this.agent.options.retries);
      paramStringBuilder.append(" ");
    }

    // Builds a capture-filter expression. Any exception drops the whole -sFt option and logs a
    // failure for this agent.
    try
    {
      StringBuilder localStringBuilder = new StringBuilder();

      // flag may be flipped from the address in text4, and the new value is stored on the agent. True
      // selects the dotted form; false selects the ip6 form.
      if ((this.agent.options.flag) && (ByteFileUtil.isIpv6(this.agent.options.text4))) {
        this.agent.options.flag = false;
      } else if ((!this.agent.options.flag) && (ByteFileUtil.isIpv4(this.agent.options.text4))) {
        this.agent.options.flag = true;
      }
      if (this.agent.options.flag) {
        localStringBuilder.append(this.agent.options.retries == 2 ? "tcp" : "udp");
      } else if ((this.agent.options.text4 == null) || (this.agent.options.text4.length() <= 0)) {
        localStringBuilder.append(this.agent.options.retries == 2 ? "tcp and ip6" : "udp and ip6");
      } else {
        localStringBuilder.append(this.agent.options.retries == 2 ? "tcp" : "udp");
      }
      if ((this.agent.options.text4 != null) && (this.agent.options.text4.length() > 0)) {
        // With no second address, or one equal to the first ignoring case, a single destination
        // host is matched.
        if ((this.agent.options.text3 == null) || (this.agent.options.text3.length() == 0) || (this.agent.options.text4.equalsIgnoreCase(this.agent.options.text3.toLowerCase()))) {
          if (this.agent.options.flag) {
            localStringBuilder.append(" and dst host ");
          } else
            localStringBuilder.append(" and ip6 dst host ");
          localStringBuilder.append(this.agent.options.text4);
        } else {
          String str1 = this.agent.options.text4;
          String str2 = this.agent.options.text3;
          if (!this.agent.options.flag) {
            str1 = ByteFileUtil.expandIpv6(this.agent.options.text4);
            str2 = ByteFileUtil.expandIpv6(this.agent.options.text3);
          }
          // length of the common prefix of both addresses
          int k = Math.min(str1.length(), str2.length());
          int j;
          // The loop stops at the end of the shorter of the two addresses.
          for (j = 0; j < k; j++) if (str1.charAt(j) != str2.charAt(j)) break;
          if (j > 0) {
            str1 = str1.substring(0, j);
            j = 0;
            if (this.agent.options.flag)
              j = str1.lastIndexOf(".");
            else
              j = str1.lastIndexOf(":");
            if (j > 0)
              if (this.agent.options.flag) {
                localStringBuilder.append(" and dst net ");
                localStringBuilder.append(str1.substring(0, j));
              } else {
                localStringBuilder.append(" and ip6 dst net ");
                str1 = str1.substring(0, j);
                localStringBuilder.append(str1);
                int m = 0;
                for (int n = 0; n < str1.length(); n++) if (str1.charAt(n) == ':') m++;
                localStringBuilder.append("::/");
                // The prefix length is 16 per group. For example, "fe80:0:0" has 2 colons, which
                // gives "fe80:0:0::/48".
                localStringBuilder.append((m + 1) * 16);
              }
          }
        }
      }
      int i;
      if ((this.agent.options.text2 != null) && (this.agent.options.text2.trim().length() > 0)) {
        // Ports may be separated by spaces or semicolons. "80;443" gives " and (port 80 or port
        // 443) ", while a single port gives " and dst port 80".
        StringTokenizer localStringTokenizer = new StringTokenizer(this.agent.options.text2, " ;");
        if (localStringTokenizer.countTokens() == 1) {
          localStringBuilder.append(" and dst port ");
          localStringBuilder.append(this.agent.options.text2.trim());
        } else {
          localStringBuilder.append(" and (");
          i = 0;
          while (localStringTokenizer.hasMoreTokens()) {
            if (i > 0) {
              localStringBuilder.append(" or ");
            }
            localStringBuilder.append("port ");
            localStringBuilder.append(localStringTokenizer.nextToken());
            i++;
          }
          localStringBuilder.append(") ");
        }
      }
      paramStringBuilder.append("-sFt ");
      // Spaces become underscores so that the filter stays one option token.
      paramStringBuilder.append(localStringBuilder.toString().replace(" ", "_"));
      paramStringBuilder.append(" ");
    } catch (Exception localException) {
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent [" + this.agent.getUserObject() + "] create filter failed.");
    }

    // Six 0/1 digits follow with no separator, for example "-mIt 101100".
    paramStringBuilder.append("-mIt ");
    appendFlag(this.agent.options.modeSet, paramStringBuilder);
    appendFlag(((this.agent.options.retries == 2) && (this.agent.options.hostSet)) || ((this.agent.options.retries == 0) && (this.agent.options.hostSet)) || ((this.agent.options.retries == 0) && (this.agent.options.retriesSet) && ((this.agent.options.querySet) || (this.agent.options.refSet))) || ((this.agent.options.retries == 0) && (!this.agent.options.level.equals("0")) && (this.agent.options.refSet)), paramStringBuilder);
    appendFlag(this.agent.options.portSet, paramStringBuilder);
    appendFlag(this.agent.options.portSet || this.agent.options.pathSet, paramStringBuilder);
    appendFlag((this.agent.options.mode == 0) && (this.agent.options.querySet), paramStringBuilder);
    appendFlag((this.agent.options.mode == 0) && (this.agent.options.refSet), paramStringBuilder);

    paramStringBuilder.append(" ");
  }

  public void appendFlag(boolean paramBoolean, StringBuilder paramStringBuilder) {
    if (paramBoolean)
      paramStringBuilder.append("1");
    else
      paramStringBuilder.append("0");
  }

  public boolean hasText(String paramString) {
    if ((paramString == null) || (paramString.length() == 0)) {
      return false;
    }
    return true;
  }

  /**
   * Code 0 is a config build failure, 1 a key read failure, and 2 a config load failure. Other
   * codes log nothing.
   */
  public void reportError(int paramInt)
  {
    if (paramInt == 0) {
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent [" + (this.agent == null ? this.treeNode.getUserObject() : this.agent.getUserObject()) + "] create config data failed.");
    }
    else if (paramInt == 1) {
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent [" + (this.agent == null ? this.treeNode.getUserObject() : this.agent.getUserObject()) + "] read key failed.");
    }
    else if (paramInt == 2) {
      LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent [" + (this.agent == null ? this.treeNode.getUserObject() : this.agent.getUserObject()) + "] load configData failed, please check agent license is the same as controller");
    }
  }

  public String getVersion()
  {
    // This string is passed as the tag of logged exceptions.
    return "PET255";
  }
}
