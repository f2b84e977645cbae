/*
 * Builds HTTP requests for a push server from client operations and parses the server's text
 * replies. callSession opens the stream connection. readSessionId then reads the header lines up
 * to the first blank line into a PushServerProxyInfo, whose session id and addresses feed each
 * later bind, control and message request. Control and message requests go through two separate
 * BatchManager instances, and both get the request limit announced in the session header. Stream
 * lines are read one at a time with waitCommand and decoded by parsePushData into
 * ServerUpdateEvent objects.
 */
package com.soldanor.ls_client;

import com.soldanor.ls_client.BatchingHttpProvider.BatchedLineReader;
import com.soldanor.ls_client.PushServerProxy.PushServerProxyInfo;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

class PushServerTranslator {

  /**
   * Logs raw lines as read from the server, mostly at FINEST, separately from protocol-level
   * events.
   */
  private static Logger streamLogger =
                           Logger.getLogger( "com.soldanor.ls_client.stream" );
  /**
   * Logs protocol events such as connections opened, replies accepted and header properties
   * discarded.
   */
  private static Logger protLogger    =
                           Logger.getLogger( "com.soldanor.ls_client.protocol" );

  // Batchers
  private final BatchManager batchManager = new BatchManager();
  /**
   * Batches requests sent to send_message.txt, while batchManager handles control.txt, so each
   * kind keeps its own batch state and its own start, close and abort calls.
   */
  private final BatchManager mexBatchManager = new BatchManager();

  /**
   * Connection settings with trailing slashes removed from both server URLs; its constraints are
   * replaced by callResync and callConstrainRequest, so later requests reuse the latest ones.
   */
  private final ConnectionInfo info;

  /**
   * Fails fast when no push server URL is set, before any request can be built from it.
   */
  PushServerTranslator(ConnectionInfo info) throws PushConnException {
    // The parameter is reassigned to the result of info.clone(), so the trimming below edits that
    // object rather than the argument passed in.
    info = (ConnectionInfo) info.clone();

    if (info.pushServerUrl == null) {
      throw new PushConnException("Connection property 'pushServerUrl' not set");
    }
    // Removes every trailing slash, e.g. a URL ending in two slashes loses both, so the fixed
    // paths appended later such as "/soldanor/control.txt" join with exactly one slash.
    while(info.pushServerUrl.endsWith("/")) {
      info.pushServerUrl= info.pushServerUrl.substring(0, info.pushServerUrl.length() - 1);
    }
    if(info.pushServerControlUrl != null) {
      while (info.pushServerControlUrl.endsWith("/")) {
        info.pushServerControlUrl = info.pushServerControlUrl.substring(0, info.pushServerControlUrl.length() - 1);
      }
    }
    this.info = info ;
  }

  /**
   * Performs an Http Post for the session creation.
   */
  InputStream callSession()
        throws PushServerException,
               PushUserException,
               PushConnException {
    // Request parameters as name to string value; user and password are sent only when set, while
    // adapter set and LS_report_info are always present.
    HashMap params = new HashMap();

    if (info.user != null) {
        params.put( "LS_user", info.user );
    }
    if (info.password != null) {
        params.put( "LS_password", info.password );
    }
    params.put("LS_adapter_set", info.getAdapterSet());
    addConnectionProperties(params, info);
    addConstraints(params, info.constraints);

    String url = new StringBuilder().append(info.pushServerUrl).append("/soldanor/create_session.txt").toString();
    HttpProvider provider = new HttpProvider(url);

    protLogger.fine("Opening stream connection");

    // Copies the map so that masking the password changes only the logged text, not the parameters
    // that are posted.
    if (protLogger.isLoggable(Level.FINER)) {
        // the password is masked before logging
        HashMap loggedParams = new HashMap(params);
        if (loggedParams.containsKey("LS_password")) {
            loggedParams.put("LS_password", "******");
        }
        protLogger.finer("Connection params: " + loggedParams);
    }
    return provider.doPost(params, true);
  }

  /**
   * Rebinds an existing session on a new stream connection, posting to bind_session.txt under the
   * rebind address chosen by readSessionId rather than the configured server URL. Non-null
   * constraints replace the stored ones; with null the previously stored constraints are sent
   * again.
   */
  InputStream callResync(PushServerProxyInfo pushServerProxyInfo, ConnectionConstraints constraints)
        throws PushServerException,
               PushUserException,
               PushConnException {
    HashMap params = new HashMap();

    params.put( "LS_session", pushServerProxyInfo.sessionId );
    if (constraints != null) {
      info.constraints = (ConnectionConstraints) constraints.clone();
    }
    addConnectionProperties(params, info);
    addConstraints(params, info.constraints);

    String url = new StringBuilder().append(pushServerProxyInfo.rebindAddress).append("/soldanor/bind_session.txt").toString();
    HttpProvider provider = new HttpProvider(url);

    protLogger.fine("Opening stream connection to rebind current session");

    if (protLogger.isLoggable(Level.FINER)) {
      protLogger.finer("Rebinding params: " + params);
    }
    return provider.doPost(params, true);
  }

  /**
   * Adds the bandwidth parameter only when a maximum is set; otherwise no bandwidth parameter is
   * sent at all.
   */
  private static void addConstraints(HashMap params, ConnectionConstraints constraints) {
    if (constraints.maxBandwidth != null) {
      params.put( "LS_requested_max_bandwidth", constraints.maxBandwidth.toString() );
    }
  }

  /**
   * Zero or negative content length, keepalive and idle values leave their parameter out. In
   * polling mode LS_polling_millis is always sent, e.g. pollingMillis of -1 goes out as "0".
   */
  private static void addConnectionProperties(HashMap params, ConnectionInfo info) {
    if (info.contentLength > 0) {
        params.put( "LS_content_length", Long.toString(info.contentLength) );
    }
    if (info.keepaliveMillis > 0) {
        params.put( "LS_keepalive_millis", Long.toString(info.keepaliveMillis) );
    }
    if (info.isPolling) {
        params.put( "LS_polling", "true" );
        if (info.pollingMillis > 0) {
            params.put( "LS_polling_millis", Long.toString(info.pollingMillis) );
        } else {
            params.put( "LS_polling_millis", "0" );
        }
        if (info.pollingIdleMillis > 0) {
            params.put( "LS_idle_millis", Long.toString(info.pollingIdleMillis) );
        }
    }
    params.put("LS_report_info", "true");
  }

  /**
   * Reads the header block of a newly opened stream, one "Name:value" line at a time, until the
   * first blank or whitespace-only line. Stream end before that line, a non-numeric
   * KeepaliveMillis or RequestLimit, or a missing SessionId all raise PushServerException.
   */
  PushServerProxyInfo readSessionId( MyLineReader lineReader )
        throws PushServerException, PushConnException {
    String line;
    String sessionId = null;
    String rebindAddress = null;
    String controlAddress = null;
    long keepaliveMillis = 0;
    protLogger.fine("Reading stream connection info");
    while (true) {
      line = lineReader.readLine();
      streamLogger.finest("Read info line: " + line);
      if (line == null) {
        throw new PushServerException(4);
      }
      if (line.trim().equals("")) {
        break;
      }
      if (line.startsWith("SessionId:")) {
        // "SessionId:" is 10 characters, so "SessionId:S1" yields "S1"; the value is not trimmed,
        // and a repeated line overwrites the earlier one.
        sessionId = line.substring(10);
      }
      else if (line.startsWith("ControlAddress:")) {
        // "ControlAddress:" is 15 characters; the rest of the line is kept as the host used below.
        controlAddress = line.substring(15);
      }
      else if (line.startsWith("KeepaliveMillis:")) {
        // "KeepaliveMillis:" is 16 characters, e.g. "KeepaliveMillis:5000" gives 5000.
        String val = line.substring(16);
        try {
          keepaliveMillis = Long.parseLong(val);
        }
        catch (NumberFormatException e) {
          throw new PushServerException(7);
        }
      }
      else {
        // MaxBandwidth lines are accepted and ignored without logging; any other unknown line is
        // only logged.
        if (!line.startsWith("MaxBandwidth:")) {
          if (line.startsWith("RequestLimit:")) {
            String val = line.substring(13);
            int requestLimit;
            try {
              requestLimit = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
              throw new PushServerException(7);
            }
            streamLogger.finer("Using " + requestLimit + " as the request maximum length");
            // The same limit goes to both batchers, e.g. "RequestLimit:50000" sets 50000 on each.
            batchManager.setLimit(requestLimit);
            mexBatchManager.setLimit(requestLimit);
          }
          else {
            protLogger.fine("Discarded unknown property: " + line);
          }
        }
      }
    }
    if (sessionId == null) {
      throw new PushServerException(7);
    }
    // The rebind address is the control URL when one is configured, else the main server URL.
    if(info.pushServerControlUrl != null) {
      rebindAddress = info.pushServerControlUrl;
    } else {
      rebindAddress = info.pushServerUrl;
    }
    // replaceRebind starts as the main server URL and changes only when a control address arrives
    // and link handling is enabled.
    String replaceRebind = info.pushServerUrl;
    if (controlAddress != null) {
      try {
        // Without link handling both addresses stay as configured, yet the received controlAddress
        // is still stored in the result.
        if(info.enableControlLinkHandling) {
          // replace only hostname in address of rebindAddress and pushServerUrl by controlAddress
          URL oldURLInfo = new URL(rebindAddress);
          // Keeps the old URL's protocol, port and path and swaps only the host for the received
          // control address.
          URL newURLInfo = new URL(oldURLInfo.getProtocol(), controlAddress, oldURLInfo.getPort(), oldURLInfo.getFile());
          rebindAddress = newURLInfo.toExternalForm();

          oldURLInfo = new URL(info.pushServerUrl);
          newURLInfo = new URL(oldURLInfo.getProtocol(), controlAddress, oldURLInfo.getPort(), oldURLInfo.getFile());
          replaceRebind = newURLInfo.toExternalForm();
        }
      } catch(IOException ex) {
        // A malformed URL is an IOException, so it surfaces as a connection error rather than a
        // server error.
        throw new PushConnException(ex);
      }
    }

    PushServerProxyInfo pushServerProxyInfo =
            new PushServerProxyInfo(sessionId, rebindAddress, replaceRebind, controlAddress, keepaliveMillis);
    if (protLogger.isLoggable(Level.FINER)) {
      protLogger.finer("Using info: " + pushServerProxyInfo);
    }
    return pushServerProxyInfo;
  }

  /**
   * Sends one message right away outside any batch, to send_message.txt under the control address.
   * checkAnswer turns any reply other than OK into an exception, and an END reply is converted to
   * a PushServerException here.
   */
  void callSendMessageRequest(PushServerProxyInfo pushServerProxyInfo, String message)
        throws PushServerException,
               PushUserException,
               PushConnException {
    HashMap params = new HashMap();

    params.put( "LS_session", pushServerProxyInfo.sessionId);
    params.put( "LS_message", message);
    String url = new StringBuilder().append(pushServerProxyInfo.controlAddress).append("/soldanor/send_message.txt").toString();
    MyLineReader lineReader = mexBatchManager.getNotBatchedAnswer(url, params);
    try {
      checkAnswer(lineReader);
    } catch (PushEndException endx) {
      throw new PushServerException(7);
    } finally {
      // Closing in finally releases the reply connection whether checkAnswer returned or threw;
      // close failures are only logged, so they never replace the real outcome.
      try {
        streamLogger.finer("Closing message connection");
        lineReader.close();
      } catch (Throwable ex) {
        streamLogger.log(Level.FINER,"Error closing message connection", ex);
      }
    }
  }

  /**
   * Adds the sequence and the caller's progressive number to the message, plus LS_max_wait only
   * when the delay timeout is zero or more, e.g. -1 leaves it out. The request goes through the
   * message batcher and joins a batch only when a listener is given.
   */
  void callGuaranteedSendMessageRequest(PushServerProxyInfo pushServerProxyInfo, String progressiveNumber,
        MessageManager messageManager, BatchMonitor listener)
        throws PushServerException,
               PushUserException,
               PushConnException,
               SubscrException {
    HashMap params = new HashMap();

    params.put( "LS_session", pushServerProxyInfo.sessionId);
    params.put( "LS_message", messageManager.getMessage());
    params.put( "LS_sequence", messageManager.getSequence());
    params.put( "LS_msg_prog", progressiveNumber);
    if (messageManager.getDelayTimeout() >= 0) {
      params.put( "LS_max_wait", String.valueOf(messageManager.getDelayTimeout()));
    }
    doControlRequest(pushServerProxyInfo, params, "/soldanor/send_message.txt", listener, mexBatchManager);
  }

  /**
   * Destroys the session with op "destroy" on control.txt, always unbatched on the control
   * batcher, with the same reply check and close handling as the message send.
   */
  void callDestroyRequest(PushServerProxyInfo pushServerProxyInfo)
        throws PushServerException,
               PushUserException,
               PushConnException {
    HashMap params = new HashMap();

    params.put( "LS_session", pushServerProxyInfo.sessionId);
    params.put( "LS_op", "destroy");
    String url = new StringBuilder().append(pushServerProxyInfo.controlAddress).append("/soldanor/control.txt").toString();
    MyLineReader lineReader = batchManager.getNotBatchedAnswer(url, params);
    try {
      checkAnswer(lineReader);
    } catch (PushEndException endx) {
      throw new PushServerException(7);
    } finally {
      try {
        streamLogger.finer("Closing destroy connection");
        lineReader.close();
      } catch (Throwable ex) {
        streamLogger.log(Level.FINER,"Error closing destroy connection",ex);
      }
    }
  }

  /**
   * Stores constraints.clone() in info before sending, so a later callResync without constraints
   * reuses them even if this request fails.
   */
  void callConstrainRequest(PushServerProxyInfo pushServerProxyInfo, ConnectionConstraints constraints)
        throws PushServerException,
               PushUserException,
               PushConnException {
    HashMap params = new HashMap();

    params.put( "LS_session", pushServerProxyInfo.sessionId);
    params.put( "LS_op", "constrain");
    info.constraints = (ConnectionConstraints) constraints.clone();
    addConstraints(params, info.constraints);

    String url = new StringBuilder().append(pushServerProxyInfo.controlAddress).append("/soldanor/control.txt").toString();

    MyLineReader lineReader = batchManager.getNotBatchedAnswer(url, params);
    try {
      checkAnswer(lineReader);
    } catch (PushEndException endx) {
      throw new PushServerException(7);
    } finally {
      try {
        streamLogger.finer("Closing constrain connection");
        lineReader.close();
      } catch (Throwable ex) {
        streamLogger.log(Level.FINER,"Error closing constrain connection",ex);
      }
    }
  }

  /**
   * Builds one "add" subscription for a whole table in a single parameter set; optional settings
   * are left out when null.
   */
  void callTableRequest(PushServerProxyInfo pushServerProxyInfo, String params,
        TableManager tableManager, BatchMonitor listener)
        throws PushServerException,
               PushUserException,
               PushConnException,
               SubscrException {
    HashMap toCompose = new HashMap();

    toCompose.put( "LS_session", pushServerProxyInfo.sessionId);
    toCompose.put( "LS_op", "add");
    toCompose.put( "LS_table", params);
    toCompose.put( "LS_id", tableManager.getGroup());
    toCompose.put( "LS_mode", tableManager.getMode());
    toCompose.put( "LS_schema", tableManager.getSchema());
    if (tableManager.getDataAdapter() != null) {
      toCompose.put( "LS_data_adapter", tableManager.getDataAdapter());
    }
    if (tableManager.getSelector() != null) {
      toCompose.put( "LS_selector", tableManager.getSelector());
    }
    // Snapshot sends the distinct snapshot length when set, else "true", e.g. a length of 10 goes
    // out as "10".
    if (tableManager.isSnapshot()) {
      String snapshotValue;
      if (tableManager.getDistinctSnapshotLength() != null) {
        snapshotValue = tableManager.getDistinctSnapshotLength().toString();
      } else {
        snapshotValue = "true";
      }
      toCompose.put( "LS_Snapshot", snapshotValue);
    }
    if (tableManager.getStart() != null) {
      toCompose.put( "LS_start", tableManager.getStart().toString());
    }
    if (tableManager.getEnd() != null) {
      toCompose.put( "LS_end", tableManager.getEnd().toString());
    }
    // Unfiltered wins over any max frequency, which is then not sent.
    if (tableManager.isUnfiltered()) {
      toCompose.put( "LS_requested_max_frequency", "unfiltered");
    }
    else {
      if (tableManager.getMaxFrequency() != null) {
        toCompose.put( "LS_requested_max_frequency", tableManager.getMaxFrequency().toString());
      }
    }
    if (tableManager.getMaxBufferSize() != null) {
      toCompose.put( "LS_requested_buffer_size", tableManager.getMaxBufferSize().toString());
    }

    doControlRequest(pushServerProxyInfo, toCompose, listener);
  }

  /**
   * Adds one subscription per item in a single request, numbering each parameter from 1, e.g. item
   * 0 goes out as LS_table1 and LS_id1. Mode, schema and data adapter are sent once, while
   * selector, snapshot, frequency and buffer settings are repeated per item. params needs at least
   * getNumItems() entries.
   */
  void callItemsRequest(PushServerProxyInfo pushServerProxyInfo, String[] params,
        VirtualTableManager tableManager, BatchMonitor listener)
        throws PushServerException,
               PushUserException,
               PushConnException,
               SubscrException {
    HashMap toCompose = new HashMap();

    toCompose.put( "LS_session", pushServerProxyInfo.sessionId);
    toCompose.put( "LS_op", "add");
    toCompose.put( "LS_mode", tableManager.getMode());
    toCompose.put( "LS_schema", tableManager.getSchema());
    if (tableManager.getDataAdapter() != null) {
      toCompose.put( "LS_data_adapter", tableManager.getDataAdapter());
    }
    for (int i = 0; i < tableManager.getNumItems(); i++) {
      toCompose.put( "LS_table" + (i + 1), params[i]);
      toCompose.put( "LS_id" + (i + 1), tableManager.getItemName(i));
      if (tableManager.getSelector() != null) {
        toCompose.put( "LS_selector" + (i + 1), tableManager.getSelector());
      }
      if (tableManager.isSnapshot()) {
        String snapshotValue;
        if (tableManager.getDistinctSnapshotLength() != null) {
          snapshotValue = tableManager.getDistinctSnapshotLength().toString();
        } else {
          snapshotValue = "true";
        }
        toCompose.put( "LS_Snapshot" + (i + 1), snapshotValue);
      }
      if (tableManager.isUnfiltered()) {
        toCompose.put( "LS_requested_max_frequency" + (i + 1), "unfiltered");
      }
      else {
        if (tableManager.getMaxFrequency() != null) {
          toCompose.put( "LS_requested_max_frequency" + (i + 1),
            tableManager.getMaxFrequency().toString());
        }
      }
      if (tableManager.getMaxBufferSize() != null) {
        toCompose.put( "LS_requested_buffer_size" + (i + 1), tableManager.getMaxBufferSize().toString());
      }
    }
    doControlRequest(pushServerProxyInfo, toCompose, listener);
  }

  /**
   * Reconfigures the listed tables, numbered from 1. Only the max frequency is sent; when it is
   * null no request is made at all, and the null listener makes the request unbatched.
   */
  void callReconf(PushServerProxyInfo pushServerProxyInfo, String[] params, SubscriptionConstraints constraints)
        throws PushServerException,
               PushUserException,
               PushConnException,
               SubscrException {
    HashMap toCompose = new HashMap();

    toCompose.put( "LS_session", pushServerProxyInfo.sessionId);
    toCompose.put( "LS_op", "reconf");
    for (int i = 0; i < params.length; i++) {
      toCompose.put( "LS_table" + (i + 1), params[i]);
    }
    if (constraints.maxFrequency != null) {
      toCompose.put( "LS_requested_max_frequency", constraints.maxFrequency.toString());
      doControlRequest(pushServerProxyInfo, toCompose, null);
    }
  }

  /**
   * Deletes all listed tables in one request, e.g. two tables give LS_table1 and LS_table2; it
   * joins a batch only when a listener is given.
   */
  void callDelete(PushServerProxyInfo pushServerProxyInfo, String[] params, BatchMonitor listener)
        throws PushServerException,
               PushUserException,
               PushConnException,
               SubscrException {
    HashMap toCompose = new HashMap();
    toCompose.put( "LS_session", pushServerProxyInfo.sessionId);
    toCompose.put( "LS_op", "delete");
    for (int i = 0; i < params.length; i++) {
      toCompose.put( "LS_table" + (i + 1), params[i]);
    }
    doControlRequest(pushServerProxyInfo, toCompose, listener);
  }

  /**
   * Default path for control operations: control.txt on the control batcher.
   */
  private void doControlRequest(PushServerProxyInfo pushServerProxyInfo, HashMap params, BatchMonitor listener)
        throws PushServerException, PushUserException, PushConnException, SubscrException {
    doControlRequest(pushServerProxyInfo, params, "/soldanor/control.txt", listener, batchManager);
  }

  /**
   * Shared by control and guaranteed message requests; the batcher passed in decides which batch
   * state is used. A listener selects a batched answer, otherwise the request goes out alone. The
   * reply is checked, an END reply becomes a PushServerException, and the reader is closed in
   * every case.
   */
  private void doControlRequest(PushServerProxyInfo pushServerProxyInfo, HashMap params, String prefix,
        BatchMonitor listener, BatchManager batchManager)
        throws PushServerException, PushUserException, PushConnException, SubscrException {
    String url = new StringBuilder().append(pushServerProxyInfo.controlAddress).append(prefix).toString();
    MyLineReader lineReader;
    if (listener != null) {
      lineReader = batchManager.getAnswer(url, params, listener);
    } else {
      lineReader = batchManager.getNotBatchedAnswer(url, params);
    }
    try {
      checkAnswer(lineReader);
    } catch (PushEndException endx) {
      throw new PushServerException(7);
    } finally {
      try {
        // Only the log line is skipped for batched readers; close is still called on every reader.
        if (!(lineReader instanceof BatchedLineReader)) {
          streamLogger.finer("Closing control connection");
        }
        lineReader.close();
      } catch (Throwable ex) {
        streamLogger.log(Level.FINER,"Error closing control connection", ex);
      }
    }
  }

  /**
   * Starts a control batch for control.txt under the session's control address; closeControlBatch
   * or abortBatches ends it.
   */
  void startControlBatch(PushServerProxyInfo pushServerProxyInfo) {
    String url = new StringBuilder().append(pushServerProxyInfo.controlAddress).append("/soldanor/control.txt").toString();
    batchManager.startBatch(url);
  }

  /**
   * Starts a message batch for send_message.txt, ended by closeMessageBatch or abortBatches.
   */
  void startMessageBatch(PushServerProxyInfo pushServerProxyInfo) {
    String url = new StringBuilder().append(pushServerProxyInfo.controlAddress).append("/soldanor/send_message.txt").toString();
    mexBatchManager.startBatch(url);
  }

  void closeControlBatch() {
    batchManager.closeBatch();
  }

  void closeMessageBatch() {
    mexBatchManager.closeBatch();
  }

  /**
   * Aborts both batchers, control first, then messages.
   */
  void abortBatches(){
    batchManager.abortBatch();
    mexBatchManager.abortBatch();
  }

  /**
   * Reads the first reply line and returns normally only on "OK". "ERROR" must be followed by a
   * numeric code and an optional message and becomes a PushUserException. "END" with an optional
   * numeric code becomes a PushEndException. "SYNC ERROR" and any other line become
   * PushServerException.
   */
  void checkAnswer(MyLineReader lineReader)
          throws PushConnException, PushServerException, PushUserException, PushEndException {
    String line;

    line = lineReader.readLine();
    streamLogger.finest("Read answer: " + line);
    if (line == null) {
      throw new PushServerException(6);
    }
    if (line.equals("OK")) {
      protLogger.fine("Request successful");
      return;
    }
    else {
      if (line.equals("ERROR")) {
        String errCode = lineReader.readLine();
        streamLogger.finest("Read error code: " + errCode);
        if (errCode == null) {
          throw new PushServerException(4);
        }
        String errMsg = lineReader.readLine();
        streamLogger.finest("Read error message: " + errMsg);
        if (errMsg == null) {
          // A missing message line is replaced by a default text instead of failing.
          errMsg = "Request refused";
        }
        int errCodeNum;
        try {
          errCodeNum = Integer.parseInt(errCode);
        }
        catch (NumberFormatException e) {
          protLogger.log(Level.FINER,"Error in received answer", e);
          // A non-numeric code is reported with its raw text, e.g. "ERROR" followed by "abc" gives
          // PushServerException(5, "abc").
          throw new PushServerException(5, errCode);
        }
        throw new PushUserException(errCodeNum, errMsg);
      }
      else {
        if (line.equals("END")) {
          String endCode = lineReader.readLine();
          // An empty code line is treated like a missing one, giving an END without a code.
          if (endCode == null || endCode.length() == 0) {
            streamLogger.finest("Read end with no code");
            throw new PushEndException();
          }
          else {
            try {
              int endCodeNum = Integer.parseInt(endCode);
              streamLogger.finest("Read end with code: " + endCodeNum);
              throw new PushEndException(endCodeNum);
            }
            catch (NumberFormatException e) {
              protLogger.log(Level.FINER,"Error in received answer", e);
              throw new PushServerException(5, endCode);
            }
          }
        }
        else {
          if (line.equals("SYNC ERROR")) {
            throw new PushServerException(8);
          }
          else {
            throw new PushServerException(5, line);
          }
        }
      }
    }
  }

  /**
   * Reads one stream line and classifies it. null means no data for the caller, any other line is
   * returned for parsePushData, and LOOP or END end the read with an exception. Stream end raises
   * PushConnException.
   */
  String waitCommand(MyLineReader lineReader)
          throws PushConnException, PushLengthException, PushServerException, PushEndException {
    String line = lineReader.readLine();

    if (streamLogger.isLoggable(Level.FINEST)) {
      streamLogger.finest("Read data: " + line);
    }
    if (line == null) {
      throw new PushConnException("Connection end");
    }
    // Empty lines and PROBE lines both return null, so a null result carries no data.
    if (line.length() == 0) {
      protLogger.warning("Unexpected empty line; ignored");
      return null;
    }
    if (line.equals("PROBE")) {
      protLogger.finest("Got probe event");
      return null;
    }

    if (line.startsWith("LOOP")) {
      String timeout = line.substring(4);
      long leftMillis;
      // "LOOP" alone gives 0 and "LOOP 2000" gives 2000; "LOOPX" or "LOOP x" is rejected because
      // exactly one space must precede a valid number.
      if (timeout.length() == 0) {
        leftMillis = 0;
      }
      else {
        if (timeout.charAt(0) != ' ') {
          throw new PushServerException(5, line);
        }
        try {
          leftMillis = Long.parseLong(timeout.substring(1));
        }
        catch (NumberFormatException e) {
          throw new PushServerException(5, line);
        }
      }
      if (leftMillis == 0) {
        protLogger.fine("Got notification for response content length reached");
      }
      else {
        protLogger.finer("Poll completed; next in " + leftMillis + " ms");
      }
      // Thrown even for 0; per the log lines, 0 means the content length was reached and any other
      // value is the delay before the next poll.
      throw new PushLengthException(leftMillis);
    }

    // Same layout as LOOP: "END" alone gives a PushEndException without a code, and "END 41" gives
    // one with code 41.
    if (line.startsWith("END")) {
      String closeErrCode = line.substring(3);
      if (closeErrCode.length() == 0) {
        protLogger.fine("Got notification for server originated connection closure with no code");
        throw new PushEndException();
      }
      else {
        if (closeErrCode.charAt(0) != ' ') {
          throw new PushServerException(5, line);
        }
        int closeErrCodeNum;
        try {
          closeErrCodeNum = Integer.parseInt(closeErrCode.substring(1));
        }
        catch (NumberFormatException e) {
          throw new PushServerException(5, line);
        }
        protLogger.fine("Got notification for server originated connection closure with code " + closeErrCodeNum);
        throw new PushEndException(closeErrCodeNum);
      }
    }
    return line;
  }

  /**
   * Turns one data line into a ServerUpdateEvent. Lines starting with MSG are message outcomes.
   * Other lines start with table and item fields separated by a comma, followed either by values
   * separated by "|" or, when no "|" is present, by a marker after the last comma.
   */
  ServerUpdateEvent parsePushData(String line)
          throws PushServerException {
    ServerUpdateEvent serverUpdateEvent = null;
    int ind1, ind2;
    String str1, str2, str3,str4;
    String[] split;

    if(line.startsWith("MSG")) {
      // Limit 6 keeps commas inside an error message: "MSG,s,3,ERR,9,a,b" splits into six parts
      // with "a,b" last, while "MSG,s,3,DONE" gives four parts.
      split = line.split(",",6);
      try {
        if(split != null && split.length == 4
                && split[3].equals("DONE")) {
          str1 = split[1];
          str2 = split[2];
          serverUpdateEvent = new ServerUpdateEvent(str1, Integer.parseInt(str2));
        } else if(split == null || split.length != 6 || !split[3].equals("ERR")) {
          throw new PushServerException(5, line);
        } else {
          str1 = split[1];
          str2 = split[2];
          str3 = split[4];
          str4 = split[5];
          serverUpdateEvent = new ServerUpdateEvent(str1, Integer.parseInt(str2),Integer.parseInt(str3),str4);
        }
      } catch(NumberFormatException nfex) {
        throw new PushServerException(5, line);
      } catch(Throwable t) {
        throw new PushServerException(5, line);
      }
    } else {
      // Without "|", the last comma splits off the marker: "2,5,EOS" gives table "2", item "5" and
      // EOS, and "2,5,OV7" passes 7 to the event.
      ind1 = line.indexOf('|');
      if (ind1 == -1) {
        ind1 = line.lastIndexOf(',');
        if (ind1 == -1) {
          throw new PushServerException(5, line);
        }
        str1 = line.substring(0, ind1);
        str2 = line.substring(ind1 + 1);
      }
      else {
        str1 = line.substring(0, ind1);
        str2 = null;
      }
      // The part before the separator must itself contain a comma; the table is what precedes the
      // first comma, the item the rest.
      ind2 = str1.indexOf(',');
      if (ind2 == -1) {
        throw new PushServerException(5, line);
      }
      else {
        str3 = str1.substring(0, ind2);
        str4 = str1.substring(ind2 + 1);
      }
      if (str2 != null) {
        if (str2.equals("EOS")) {
          serverUpdateEvent = new ServerUpdateEvent(str3, str4, true);
        }
        else {
          if (str2.startsWith("OV")) {
            try {
              String eosStr = str2.substring(2);
              int prefetchValue = Integer.parseInt(eosStr);
              serverUpdateEvent = new ServerUpdateEvent(str3, str4, prefetchValue);
            }
            catch (Exception e) {
              throw new PushServerException(5, line);
            }
          }
          else {
            throw new PushServerException(5, line);
          }
        }
      }
      else {
        serverUpdateEvent = new ServerUpdateEvent(str3, str4);
        // values follow the first '|' separator
        while (ind1 < line.length()) {
          ind2 = line.indexOf('|', ind1 + 1);
          if (ind2 == -1) {
            ind2 = line.length();
          }
          if (ind2 == ind1 + 1) {
            serverUpdateEvent.addValue(ServerUpdateEvent.UNCHANGED);
          }
          else {
            str1 = line.substring(ind1 + 1, ind2);
            if (str1.length() == 1 && str1.charAt(0) == '$') {
              serverUpdateEvent.addValue("");
            }
            else if (str1.length() == 1 && str1.charAt(0) == '#') {
              serverUpdateEvent.addValue(null);
            }
            else if (str1.charAt(0) == '$' || str1.charAt(0) == '#') {
              serverUpdateEvent.addValue(deUNIcode(str1.substring(1)));
            }
            else {
              serverUpdateEvent.addValue(deUNIcode(str1));
            }
          }
          ind1 = ind2;
        }
      }
    }
    if (protLogger.isLoggable(Level.FINEST)) {
      protLogger.finest("Read " + serverUpdateEvent);
    }
    return serverUpdateEvent;
  }

  private static String deUNIcode(String line)
          throws PushServerException {
    int ind1 = 0;
    int len = line.length();
    StringBuffer buf = new StringBuffer(len);
    char[] array = line.toCharArray();

    while (true) { // Scan all \\u sequences in string
      int ind2 = ind1;
      while (ind2 < len && array[ind2] != '\\') { // Gather regular chars
        ind2++;
      }
      if (ind2 >= len) { // No more \\u sequences
        buf.append(array, ind1, ind2 - ind1);
        break;
      }
      else {
        if (ind2 + 6 <= len && array[ind2 + 1] == 'u') {
          String hexNumber = new String(array, ind2 + 2, 4);
          // Read the UNICODE hex value from the char array
          try {
            // Writes the decoded char over the backslash so that the append below copies the plain
            // run and that one char together; the next scan then starts after the six escape
            // characters.
            array[ind2] = (char) Integer.parseInt(hexNumber, 16);
          }
          catch (Exception e) {
            protLogger.log(Level.FINER, "Encoding error in received answer");
            throw new PushServerException(5, line);
          }
          buf.append(array, ind1, ind2 + 1 - ind1);
          ind1 = ind2 + 6;
        }
        else {
          protLogger.log(Level.FINER, "Encoding error in received answer");
          throw new PushServerException(5, line);
        }
      }
    }
    return buf.toString();
  }

}
