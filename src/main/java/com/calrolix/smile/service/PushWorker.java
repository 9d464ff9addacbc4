package com.calrolix.smile.service;

import com.calrolix.smile.codec.Logger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushWorker extends Thread {

    final SmileService service;


    public PushWorker(SmileService service) {
        super();
        this.service = service;
    }

    private int login() throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(strings[4]);
        byte[] digest = md.digest(service.credential.getBytes());
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(String.format(strings[3], b));
        }
        String digestHex = sb.toString();
        String.format(strings[2], service.accountId, digestHex);
        Logger.debug();
        String[] versionParts = strings[1].split(strings[0]);
        int version = (Integer.parseInt(versionParts[0]) << 16) + (Integer.parseInt(versionParts[1]) << 8)
                + (Integer.parseInt(versionParts[2]));
        int ret;

        if (service.connHandle != 0)
            ret = PushProtocol.LogPush(service.connHandle, service.accountId, digestHex, version);
        else
            ret = -1;

        String.format(strings[5], ret);
        Logger.debug();
        return ret;
    }

    @Override
    public final void run() {
        Logger.traceStart();
        SmileService.prepareWorker();

        try {
            if (service.connHandle != 0)
                service.connHandle = PushProtocol.Close(service.connHandle);
        } catch (Exception e) {
            Logger.debug();
        }

        try {
            service.resetConnection();
            service.connHandle = PushProtocol.InitConn();
            if (SmileService.serverHost != null) {
                try {
                    SmileService.serverIp = InetAddress.getByName(SmileService.serverHost).getHostAddress();
                    new StringBuilder(strings[10]).append(SmileService.serverIp).toString();
                    Logger.debug();
                } catch (UnknownHostException e) {/**/}
            }

            new StringBuilder(strings[6]).append(SmileService.serverIp).append(strings[12]).append(SmileService.serverPort).toString();
            Logger.debug();

            int ret = PushProtocol.InitPush(service.connHandle, SmileService.serverIp, SmileService.serverPort);

            if (ret != 0) {
                Logger.debug();
                if (service.connHandle != 0)
                    service.connHandle = PushProtocol.Close(service.connHandle);

                service.onConnectionClosed();
                return;
            }

            String.format(strings[9], ret);
            Logger.debug();

            boolean shouldRelogin;
            shouldRelogin = service.shouldRelogin();
            service.relogin = shouldRelogin;
            if (!shouldRelogin) {
                Logger.debug();
                service.resetLogin();
            }

            if (service.accountId != 0) {
                ret = login();

                if (ret == 0 || ret == 9999) {
                    Logger.log(strings[8], strings[14]);
                    service.setLoginState(0);

                    if (SmileService.heartbeatEnabled)
                        service.heartbeat();

                    try {
                        service.onLoginSucceeded();
                    } catch (Exception e) {/**/}

                    if (ret == 9999)
                        service.scheduleCheck(6000);

                    for (; ; ) {
                        ret = PushProtocol.RecvPush(service.connHandle, service.recvBuffer, 86400);
                        String.format(strings[11], ret);
                        Logger.debug();

                        if (ret > 0) {
                            if (SmileService.heartbeatEnabled)
                                service.heartbeat();

                            service.handlePush(ret);
                        } else if (ret != -994)
                            break;

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Logger.error();
                            break;
                        }
                    }
                    Logger.traceEnd();
                } else {
                    Logger.log(strings[8], new StringBuilder(strings[7]).append(PushProtocol.GetEsg(service.connHandle)).toString());
                    if (ret > 0)
                        service.onLoginRefused();
                    else if (ret < 0)
                        service.scheduleRetry(0L);
                }
            } else
                Logger.log(strings[8], strings[13]);

            if (service.connHandle != 0)
                service.connHandle = PushProtocol.Close(service.connHandle);

            service.onConnectionClosed();
        } catch (Exception e) {
            Logger.error();
            if (service.connHandle != 0)
                service.connHandle = PushProtocol.Close(service.connHandle);
            service.onConnectionClosed();
        }
    }

    static private final String[] strings;

    // decodes the XOR-obfuscated string table
    static {
        String[] b = new String[15];
        int j = -1, i = 0;
        String k = "";
        outer:
        while (true) {
            char[] chars = k.toCharArray();
            int l = chars.length;
            int pos = 0;
            boolean done = l > 1;
            for (; ; ) {
                if (!done) {
                    int idx = pos;
                    char[] buf = chars;
                    for (; ; ) {
                        char c = buf[pos];
                        char c2;
                        switch (idx % 5) {
                            case 0: c2 = '+'; break;
                            case 1: c2 = 'w'; break;
                            case 2: c2 = 'g'; break;
                            case 3: c2 = '\u0006'; break;
                            default: c2 = '\u0004';
                        }
                        buf[pos] = (char) (c2 ^ c);
                        pos = idx + 1;
                        if (l != 0) break;
                        buf = chars;
                        idx = pos;
                        pos = l;
                    }
                    done = true;
                    continue;
                }
                if (l <= pos) {
                    String s = new String(chars).intern();
                    switch (j) {
                        case 0: b[i] = s; i = 2; k = ""; j = 1; continue outer;
                        case 1: b[i] = s; i = 3; k = ""; j = 2; continue outer;
                        case 2: b[i] = s; i = 4; k = ""; j = 3; continue outer;
                        case 3: b[i] = s; i = 5; k = ""; j = 4; continue outer;
                        case 4: b[i] = s; i = 6; k = ""; j = 5; continue outer;
                        case 5: b[i] = s; i = 7; k = ""; j = 6; continue outer;
                        case 6: b[i] = s; i = 8; k = ""; j = 7; continue outer;
                        case 7: b[i] = s; i = 9; k = ""; j = 8; continue outer;
                        case 8: b[i] = s; i = 10; k = ""; j = 9; continue outer;
                        case 9: b[i] = s; i = 11; k = ""; j = 10; continue outer;
                        case 10: b[i] = s; i = 12; k = ""; j = 11; continue outer;
                        case 11: b[i] = s; i = 13; k = ""; j = 12; continue outer;
                        case 12: b[i] = s; i = 14; k = ""; j = 13; continue outer;
                        case 13: b[i] = s; break outer;
                        default: b[i] = s; i = 1; k = ""; j = 0; continue outer;
                    }
                }
                done = false;
            }
        }
        strings = b;
    }
}
