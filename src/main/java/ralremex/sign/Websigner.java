/*
 * Shows a modal Swing dialog that signs one or more PDFs with a certificate the user picks from
 * the platform's certificate store, then reports the signer's details in a WebsignerResponse. The
 * constructor reads the request, builds the widgets and loads the store for the current OS: the
 * Windows store directly, or a password-protected token through mac() or linux(). The Sign handler
 * maps the selected table row to a store alias and reads the certificate's subject fields and
 * class. It requires the subject serial number to equal the SHA-256 hex of the request's PAN,
 * signs each "##"-separated hex PDF with PDFSignatureGenerator, and hides the dialog. Because the
 * dialog is modal, the caller's constructor call returns only after that, so main can print the
 * response afterwards.
 */
package ralremex.sign;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;
import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import emascertviewer.CertViewer;

import ralremex.WebsignerRequest;
import ralremex.WebsignerResponse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.AuthProvider;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileView;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.util.DerValue;
import sun.security.x509.X500Name;

/**
 * Each instance handles one signing session. The store field matching the OS is set, the table
 * rows follow that store's alias list, and the results go into websignerResponse.
 */
public class Websigner extends JDialog {

    /**
     * Hex text of the PDFs to sign, joined by "##". It comes from the request, is set to null in
     * browse mode, and is replaced by jButtonBrowseActionPerformed when the user picks a file.
     */
    private String toBeSignedData;
    /**
     * Signing result: a single signed PDF in Base64, or the whole "##"-joined text when several
     * PDFs were signed.
     */
    private String pkcs7Base64Encoded;
    private WebsignerRequest websignerRequest;
    private WebsignerResponse websignerResponse;
    private P12Store p12Store;
    /**
     * Only one of the three store fields is created in a session, chosen by osName. The handlers
     * pick the same one again by testing osName.
     */
    private WindowsStore windowsStore;
    private MACStore macStore;
    
    /**
     * Holds the most recent certificate viewer so its close listener can hide it.
     */
    CertViewer certViewer =  null;
    /**
     * Compared with "5" in the constructor to switch on browse mode.
     */
    String pdfOutputFile;
    /**
     * File path where a single signed PDF is written after Base64 decoding.
     */
    String kvatPDFFileName;
    String tinNumber = null;
    /**
     * PAN that the chosen certificate must match. When it is null, the Sign handler stops after
     * reading the certificate.
     */
    String panNoDSC = null;
    String applicationNumber = null;
    /**
     * Read once in the constructor. Each later branch picks the Windows, Mac or Linux path by its
     * prefix.
     */
    String osName = null;
    private LinuxStore linuxStore;
    /**
     * Reset to null by mac() and linux(). The Sign handler uses its own local variable of the same
     * name instead.
     */
    KeystoreEntry keystoreEntry = null;
    PKCS11 pkcs11session = null;
    long sessionvalue;
    /**
     * Set to true when the token password prompt is canceled or left empty. The Linux branch of
     * the constructor shows the dialog only while it is false.
     */
    boolean statuscheck = false;
    //Pdf page number
    String pageNo;
    /**
     * Passed to every PDFSignatureGenerator as its last argument.
     */
    boolean coSign;
    /**
     * Copy of pkcs7Base64Encoded that is stored in the response as the signature.
     */
    String ssPdf;
    public static String pkcs7Base64EncodedPdf;
    
    private final String certificateType;

    private final String certificateClass;

    private String signType;
    StringBuffer logData;

    private JButton jButtonBrowse;
    private JButton jButtonCancel;
    private JButton jButtonSign;
    private JLabel jLabelPoweredBy;
    private JLabel jLabelTBS;
    private JLayeredPane jLayeredPaneWindows;
    private JPanel jPanelLogo;
    private JScrollPane jScrollPaneWindows;
    private JScrollPane jScrollPaneTBS;
    private JTabbedPane jTabbedPane;
    private JTable jTableWindows;
    private JTextArea jTextAreaTBS;
    private JTextField jTextFieldPdf;
    private JButton viewCertificate;

    /**
     * Sets up the session and then shows the dialog. Because the dialog is modal, this call blocks
     * until the dialog is hidden, except when the Windows store fails to load, where it returns
     * without showing anything.
     */
    public Websigner(WebsignerRequest request, WebsignerResponse response) {

        setWebsignerRequest(request);
        setWebsignerResponse(response);

        toBeSignedData = request.getTbs();

        pdfOutputFile = request.getPdfOutputFile();
        kvatPDFFileName = request.getToBeDisplayed();
        pageNo = request.getPageNo();
        certificateType = request.getCertificateType();
        certificateClass = request.getCertificateClass();
        signType = request.getSignType();
        panNoDSC = request.getpanNo();

        // Modal, so the setVisible(true) calls below block the calling thread until a handler
        // hides the dialog.
        setModal(true);
        osName = System.getProperty("os.name");
        // The look and feel is set before initComponents, so the widgets are created with it.
        if (osName.startsWith("Windows")) {
            try {
                // Set System L&F
                UIManager.setLookAndFeel(new WindowsLookAndFeel());
            } catch (UnsupportedLookAndFeelException ex) {
                // A failure is only logged, and the default look and feel stays in use.
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        initComponents();

        // The PDF browse controls start hidden and are shown only in browse mode below.
        jButtonBrowse.setVisible(false);

        jTextFieldPdf.setVisible(false);
        // Starting status. A successful signing leaves it unchanged; cancel and failure paths
        // overwrite it.
        websignerResponse.setFinalStatus("start");
        coSign = request.isCosign(); 
        
        String stat ="success";
        if (stat.equalsIgnoreCase("success")) {
            // The close button does nothing by itself, so closing the window goes through close()
            // and its confirmation.
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

            // Add a window listener for close button
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    close();
                }
            });

            jTextAreaTBS.setText("To sign the PDF file");

            jTextAreaTBS.setEditable(false); 
            GridLayout imagesLayout = new GridLayout(1, 1);
            jPanelLogo.setLayout(imagesLayout);
            jPanelLogo.setBackground(Color.WHITE);
            // The logo is optional. If the image cannot be loaded, the panel stays empty and
            // white.
            Icon leftLogo = Util.getImageIcon("images/gstnBackgroundLogo.png", "logo");
            if (leftLogo != null) {
                JLabel logoLabel = new JLabel();
                logoLabel.setIcon(leftLogo);

                jPanelLogo.add(logoLabel);
            } 
            // Browse mode, which request() selects when no files are given. toBeSignedData is
            // cleared, so the Sign handler refuses to sign until the user picks a PDF.
            if (pdfOutputFile.equalsIgnoreCase("5")) {
                jTextAreaTBS.setText("");
                jLabelTBS.setText("Please browse PDF file:");
                jButtonBrowse.setVisible(true);
                toBeSignedData=null;
                jTextFieldPdf.setVisible(true);

            }

            if (osName.startsWith("Windows")) {
                windowsStore = new WindowsStore();
                // A null status means the store could not be read. The method then returns with
                // only a message row in the table, and the dialog is never shown.
                String initStatus = windowsStore.init(null, null);
                if (initStatus == null) {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Failed to fetch digital certificates from the store.", ""));
                    return;
                }
                String type = websignerRequest.getCertificateType();
                System.out.println("Certificate type - " + type);
                // The expiry check, issuer-name regex, type and class from the request decide
                // which certificates become table rows.
                TableEntriesBean tableEntries = windowsStore.getTableEntries(websignerRequest.isEnableExpiryCheck(),
                        websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());                 
                if (tableEntries != null) {
                    jTableWindows.setModel(tableEntries.getTableModel());
                } else {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Failed to fetch digital certificates from the store."));
                }

                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Centers the dialog using the size set by pack(). For example, on a 1920x1080
                // screen a 560x400 dialog goes to x = 960 - 280 = 680 and y = 540 - 200 = 340.
                this.setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
                setVisible(true);
            } else if (osName.startsWith("Mac")) {
                System.out.println("Entering to mac");
                // mac() shows the dialog itself when the token loads, so nothing is shown here.
                mac();

            } else {//Linux
                System.out.println("entering to linux");
                // linux() loads the table but does not show the dialog. It is shown here unless
                // the prompt was canceled or left empty.
                linux();
                if (statuscheck == false) {
                    setVisible(true);
                }
            }

        } else {
            System.out.println("License error - " + stat);
        }
    }

    /**
     * Asks for the token password and loads the Mac store with it, then fills the table and shows
     * the dialog. After a wrong or empty password it shows a message and calls itself again, so
     * the prompt repeats until the user gives a working password or cancels.
     */
    public void mac() {
        keystoreEntry = null;
        macStore = new MACStore();
        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);
        char pass[] = pwd.getPassword();
        // Only a non-empty password is passed to the store. Cancel and empty input are handled by
        // the branches below.
        if (pwd.getSelectedOption().equalsIgnoreCase("OK") && (pass != null && pass.length != 0)) {
            statuscheck = false;
            String initStatus = macStore.init(pass);
            // An empty or "fail" status means the token could not be loaded. An error is shown and
            // the dialog stays hidden.
            if (initStatus.equals("") || initStatus.equals("fail")) {
                System.out.println("Windows Store init failed");
                JOptionPane.showMessageDialog(this, "Unable to load the token.",
                        "Token Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A status containing "load failed" is treated as a wrong password, and the prompt is
            // shown again by recursion.
            if (initStatus.contains("load failed")) {
                JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.",
                        "Password Error", JOptionPane.ERROR_MESSAGE);
                System.out.println("again calling mac");
                mac();
                return;

            }
            System.out.println("reaching tableEntries");
            TableEntriesBean tableEntries = macStore.getTableEntries(websignerRequest.isEnableExpiryCheck(),
                    websignerRequest.getRegexFilterIssuerName(), null);
            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
            setVisible(true);
        }
        else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            pwd.setVisible(false);
            // On cancel the dialog is never shown, so the constructor returns at once.
            statuscheck = true;
        }
        else if (pwd.getSelectedOption().equalsIgnoreCase("OK") && pass.length == 0) {
            pwd.setVisible(false);
            statuscheck = true;

            JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
            System.out.println("again calling mac");
            mac();
        }

    }

    /**
     * Linux form of mac(): it prompts for the token password, loads LinuxStore and fills the
     * table. Unlike mac(), it leaves showing the dialog to the constructor, which tests
     * statuscheck. The status is reset to "start" on each entry, so a retry after an empty
     * password no longer reads "canceled".
     */
    public void linux() {//Linux
        websignerResponse.setFinalStatus("start");
        keystoreEntry = null;
        linuxStore = new LinuxStore();
        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);
        char pass[] = pwd.getPassword();
        if (pwd.getSelectedOption().equalsIgnoreCase("OK") && (pass != null && pass.length != 0)) {
            statuscheck = false;
            String initStatus = linuxStore.init(pass);

            // "load failed" is taken as a wrong password. The user can retry (YES, by recursion)
            // or give up (NO), which sets statuscheck so the dialog stays hidden.
            if (initStatus.contains("load failed")) {
                int result = JOptionPane.showConfirmDialog(this, "Wrong password. Please enter correct password.",
                        "Password Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    System.out.println("again calling linux");
                    linux();

                } else if (result == JOptionPane.NO_OPTION) {
                    pwd.setVisible(false);
                    pwd.dispose();
                    statuscheck = true;
                }
                return;
            }
            // A null status leaves a single message row in the table. The dialog is still shown by
            // the constructor, because statuscheck is false.
            if (initStatus == null) {
                System.out.println("Windows Store init failed");
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                return;
            }
            System.out.println("reaching tableEntries");
            TableEntriesBean tableEntries = linuxStore.getTableEntries(websignerRequest.isEnableExpiryCheck(),
                    websignerRequest.getRegexFilterIssuerName(), null);
            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            this.setLocation(screenSize.width / 2 - this.getWidth() / 2, screenSize.height / 2 - this.getHeight() / 2);
        } else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            // A canceled prompt is recorded in the response before the message is shown, and the
            // dialog is never displayed.
            websignerResponse.setFinalStatus("canceled");
            pwd.setVisible(false);
            statuscheck = true;
            JOptionPane.showMessageDialog(this, "Password prompt canceled.");
        } else if (pwd.getSelectedOption().equalsIgnoreCase("OK") && pass.length == 0) {
            // An empty password is first marked "canceled", then the prompt is repeated. The
            // recursive linux() call resets the status to "start".
            websignerResponse.setFinalStatus("canceled");
            pwd.setVisible(false);
            statuscheck = true;

            JOptionPane.showMessageDialog(this, "Password cannot be empty.");
            System.out.println("again calling linux");
            linux();
        }

    }

    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }

    /**
     * Builds the dialog's components and layout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPaneTBS = new JScrollPane();
        jTextAreaTBS = new JTextArea();
        jTabbedPane = new JTabbedPane();
        jLayeredPaneWindows = new JLayeredPane();
        jScrollPaneWindows = new JScrollPane();
        jTableWindows = new JTable();
        jLabelTBS = new JLabel();
        viewCertificate = new JButton();
        jButtonSign = new JButton();
        jButtonCancel = new JButton();
        jPanelLogo = new JPanel();
        jButtonBrowse = new JButton();
        jTextFieldPdf = new JTextField();
        jLabelPoweredBy = new JLabel();

        setResizable(false);

        // Two rows are enough for the short instruction text or for a chosen file path.
        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setRows(2);
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jTabbedPane.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jTabbedPaneStateChanged(evt);
            }
        });

        jTableWindows.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        // The table cannot take focus, so the buttons work on the current row selection without
        // the table holding keyboard focus.
        jTableWindows.setFocusable(false);
        jTableWindows.setRowHeight(20);
        // Single selection keeps getSelectedRow() tied to exactly one alias in the store's list.
        jTableWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        // Mouse events are forwarded to handlers that are currently empty.
        jTableWindows.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }
            @Override
            public void mousePressed(MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });
        jScrollPaneWindows.setViewportView(jTableWindows);
        // Single selection is also set on the column model, so only one cell column can be
        // selected.
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jLayeredPaneWindows.add(jScrollPaneWindows);
        // JLayeredPane has no layout manager by default, so the scroll pane needs explicit bounds,
        // here 540x90 at the origin.
        jScrollPaneWindows.setBounds(0, 0, 540, 90);

        // The table sits in the only tab, so jLayeredPaneWindows.isVisible() holds whenever the
        // dialog shows it.
        jTabbedPane.addTab("Certificate Store", jLayeredPaneWindows); // NOI18N

        jLabelTBS.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jLabelTBS.setText(" Content to Sign:");

        viewCertificate.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.setCursor(new Cursor(Cursor.HAND_CURSOR));
        viewCertificate.setFocusable(false);
        viewCertificate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonSign.setText("Sign");
        jButtonSign.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonSign.setFocusable(false);
        jButtonSign.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setFont(new Font("Calibri", Font.PLAIN, 12)); // NOI18N
        jButtonCancel.setText("Cancel");
        jButtonCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonCancel.setFocusable(false);
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanelLogo.setBackground(Color.WHITE);

        // This layout only gives the logo panel a 59-pixel height. The constructor later replaces
        // it with a GridLayout to hold the logo label.
        GroupLayout jPanelLogoLayout = new GroupLayout(jPanelLogo);
        jPanelLogo.setLayout(jPanelLogoLayout);
        jPanelLogoLayout.setHorizontalGroup(
            jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        jPanelLogoLayout.setVerticalGroup(
            jPanelLogoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 59, Short.MAX_VALUE)
        );

        jButtonBrowse.setText("Browse PDF");
        jButtonBrowse.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonBrowse.setFocusable(false);
        jButtonBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonBrowseActionPerformed(evt);
            }
        });

        jTextFieldPdf.setEditable(false);
        jTextFieldPdf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextFieldPdfActionPerformed(evt);
            }
        });

        // An 8-point font keeps the credit line small under the Sign button.
        jLabelPoweredBy.setFont(new Font("Calibri", Font.PLAIN, 8)); // NOI18N
        jLabelPoweredBy.setText("Powered by Acme Trust.");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the label, file field and browse button share one row, and Cancel sits at
        // the left of the button row. A gap that can stretch to 192 pixels pushes View Certificate
        // and Sign to the right. The logo spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPaneTBS)
                    .add(jTabbedPane)
                    .add(layout.createSequentialGroup()
                        .add(jLabelTBS, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldPdf)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonBrowse, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 192, Short.MAX_VALUE)
                        .add(viewCertificate)
                        .add(35, 35, 35)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelPoweredBy)
                            .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))
                        .add(11, 11, 11)))
                .addContainerGap())
            .add(jPanelLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically, from top to bottom: logo, the label/field/browse row, a 48-pixel text area,
        // a 121-pixel tab pane, then the button row with the credit line below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanelLogo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTBS)
                    .add(jButtonBrowse)
                    .add(jTextFieldPdf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jScrollPaneTBS, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTabbedPane, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .add(viewCertificate)
                    .add(jButtonCancel))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabelPoweredBy)
                .addContainerGap())
        );

        // The browse button and the label are linked to the same height, so the row stays even
        // when the button is shown.
        layout.linkSize(new Component[] {jButtonBrowse, jLabelTBS}, GroupLayout.VERTICAL);

        // Sizes the dialog to its preferred layout. The constructor's centering relies on this
        // width and height.
        pack();
    }

    /**
     * Signs with the certificate in the selected row. Steps: get the keystore entry, read the
     * subject and issuer details and the class, check the PAN against the subject serial number,
     * sign each PDF, write a single result to kvatPDFFileName, fill the response, log out of the
     * token provider and hide the dialog. Any failed check shows a message and returns with the
     * dialog still open.
     */
    private void jButtonSignActionPerformed(ActionEvent evt) {
        String alias = null;
        // Local variable that shadows the field of the same name. It is filled only from the store
        // chosen by osName.
        KeystoreEntry keystoreEntry = null;
        if (jLayeredPaneWindows.isVisible()) {
            if (osName.startsWith("Windows")) {
                System.out.println("Windows Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                // getSelectedRow() returns -1 when no row is selected. The bounds test also
                // rejects message-only tables, which have more rows than the alias list.
                if (selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0) {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                }
                // Table row i is taken as alias i of the Windows store's list.
                String selectedAlias = windowsStore.getAliasesList().get(selectedRow);
                System.out.println("Alias:: " + selectedAlias);
                alias = selectedAlias;
                // The dialog is passed as the parent for any prompt the store shows while opening
                // the key.
                keystoreEntry = windowsStore.getKeyStoreEntry(alias, this);
            } else if (osName.startsWith("Mac")) {
                System.out.println("Linux Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                if (selectedRow >= macStore.getAliasesList().size() || selectedRow < 0) {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                }
                String selectedAlias = macStore.getAliasesList().get(selectedRow);
                System.out.println("Alias:: " + selectedAlias);
                alias = selectedAlias;
                // The Mac and Linux stores take a null first argument and the alias. They read the
                // key from the token that was already opened with the password.
                keystoreEntry = macStore.getKeyStoreEntry(null, alias, this);
            } else {
                System.out.println("Linux Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                if (selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0) {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                }
                String selectedAlias = linuxStore.getAliasesList().get(selectedRow);
                System.out.println("Alias:: " + selectedAlias);
                alias = selectedAlias;
                keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, this);
            }
        }

        // Covers both a store that returned no entry and the case where no table was visible.
        if (keystoreEntry == null) {
            JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the keystore.");
            return;
        }
        if (keystoreEntry.isReady() == false) {
            JOptionPane.showMessageDialog(this, "Failed to fetch digital certificates from the keystore.");
            return;
        }
        // Null means browse mode with no file picked yet. "errorreadingfile" is the marker checked
        // for content that could not be read.
        if (toBeSignedData == null || toBeSignedData.equalsIgnoreCase("errorreadingfile")) {
            JOptionPane.showMessageDialog(this, "Please select valid PDF file.");
            return;
        }
      
        String commonName = null;
        String serialNumber = null;
        String subjectDN = null;
        String expiryDate = null;
        String issuedDate = null;
        String issuerCommonName = null;
        String country = null;
        String email = null;
        String signerCertificateClass = null;
        // Dates are formatted as two-digit day, short month name and four-digit year, separated by
        // hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        // After the checks above, this branch is entered only when the entry has no certificate.
        // It does nothing, so the click has no effect.
        if (keystoreEntry == null || keystoreEntry.getCertificate() == null) {
           
        } else {
            try {

                X509Certificate cert = keystoreEntry.getCertificate();
                Principal principal = cert.getSubjectX500Principal();
                X500Name name = new X500Name(principal.getName());
                X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
                // First CN value of the subject, or a fixed placeholder text when the subject has
                // no CN.
                commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
                // Default value: the certificate's own serial number in decimal. It is replaced
                // below when the subject has a SERIALNUMBER attribute.
                serialNumber = cert.getSerialNumber().toString();
                issuedDate = sdf.format(cert.getNotBefore());
                expiryDate = sdf.format(cert.getNotAfter());
                System.out.println(issuedDate + "subjectName" + expiryDate);
                X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());
                // The issuer CN may be null. It is only used for text matching when the
                // certificate has no policies extension.
                issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0 ? issuerX509Name.getValues(X509Name.CN).get(0).toString() : null;
                country = subjectName.getValues(X509Name.C).size() > 0 ? subjectName.getValues(X509Name.C).get(0).toString() : null;
                email = subjectName.getValues(X509Name.E).size() > 0 ? subjectName.getValues(X509Name.E).get(0).toString() : null;
                DerValue derValue = name.findMostSpecificAttribute(X500Name.SERIALNUMBER_OID);
                // The subject SERIALNUMBER attribute, when present, replaces the certificate
                // serial number. The PAN check below compares against this value.
                serialNumber = derValue == null ? serialNumber : derValue.getAsString();    
            
                DEROctetString oct = null;
                ASN1Sequence seq = null;
                PolicyInformation pol = null;
                // getExtensionValue returns the extension as a DER OCTET STRING. Two reads follow:
                // one unwraps the octet string, and the next parses the policy sequence inside it.
                byte[] extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());
           
                 subjectDN = cert.getSubjectDN().toString();
                    if (extvalue != null) {
                        try {
                            oct = (DEROctetString) new ASN1InputStream(new ByteArrayInputStream(extvalue)).readObject();
                            seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
                            int pos = 0;
                            if (seq.size() < pos + 1) {
                                System.out.println("NULL AGAIN");
                            }
                            // Only the first PolicyInformation in the sequence is used to decide
                            // the class.
                            pol = new PolicyInformation((ASN1Sequence) seq.getObjectAt(pos));
                            String id = pol.getPolicyIdentifier().getId();
                            System.out.println("id::" + id);

                            // The class is taken from the last digit of the policy identifier
                            String tempChar = id.substring(id.length() - 1, id.length());
                            if (tempChar.equals("1")) {
                                signerCertificateClass = "1";
                            }
                            if (tempChar.equals("2")) {
                                signerCertificateClass = "2";
                            }
                            if (tempChar.equals("3")) {
                                signerCertificateClass = "3";
                            }
                        } catch (IOException e) {
                            // A parse failure only prints the trace. The class stays null and
                            // signing continues.
                            e.printStackTrace();
                        }
                    } else {                        
                        // Issuer names are tested from the highest class down, because "Class III"
                        // also contains "Class II" and "Class I". For example, "X Class III CA"
                        // matches this first test and gets "3". Names that match no test get "3".
                        if (issuerCommonName.contains("Class 3") || issuerCommonName.contains("Class III")) {
                            signerCertificateClass = "3"; //Class3                      
                        } else if (issuerCommonName.contains("Class 2") || issuerCommonName.contains("Class II")) {
                            signerCertificateClass = "2";
                        } else if (issuerCommonName.contains("Class 1") || issuerCommonName.contains("Class I")) {
                            signerCertificateClass = "1";
                        } else {
                            signerCertificateClass = "3"; //Class3
                        }
                    }
                    System.out.println("certificateClass::" + signerCertificateClass);
                    System.out.println("panNoDSC:" + panNoDSC);
                    // Without a PAN, the method stops here. The response is not filled and the
                    // dialog stays open.
                    if (panNoDSC == null) {
                        return;
                    }
                    //pan validation
                    Security.addProvider(new BouncyCastleProvider());
                    try {
                        // The token's provider is registered so the signer can reach the private
                        // key through it. Failures are only printed.
                        Security.addProvider(keystoreEntry.getProvider());
                    } catch (Exception ex) {
                        System.out.println(ex.getLocalizedMessage());
                    }
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // Hex of the SHA-256 digest of the trimmed PAN bytes in the default charset:
                    // 64 hex characters.
                    String panHash = HexBin.encode(md.digest(panNoDSC.trim().getBytes()));

                    System.out.println("serial no:" + serialNumber);
                    System.out.println("pan hash:" + panHash);
                    // Both tests compare the trimmed values without regard to case. Either one
                    // failing blocks signing with a mismatch message, and the dialog stays open.
                    if (!MessageDigest.isEqual(serialNumber.trim().toLowerCase().getBytes(), panHash.trim().toLowerCase().getBytes())
                            || !serialNumber.trim().equalsIgnoreCase(panHash.trim())) {
                        System.out.println("PAN HASH Doesn't match");
                        JOptionPane.showMessageDialog(this, "The DSC you are trying to affix does not match with the selected PAN.");
                        return;
                    }

                    System.out.println("Sign  type ::" + websignerRequest.getSignType());

                    // Several PDFs to sign are separated by ##
                    String pdf[] = toBeSignedData.split("##");
                    String toBeSignedpdf = null, signed = null;
                    System.out.println("No of pdf:" + pdf.length);
                    StringBuilder bld = new StringBuilder();
                    for (int i = 0; i < pdf.length; i++) {
                        toBeSignedpdf = pdf[i];
                        PDFSignatureGenerator pdfSignatureGenerator = new PDFSignatureGenerator(alias, toBeSignedpdf, keystoreEntry, websignerRequest.getSignType(), websignerRequest.getPageNo(), coSign);
                        signed = pdfSignatureGenerator.generator();
                        // Each result is followed by "##" and a newline, so the split below sees
                        // one more piece than there were PDFs.
                        bld.append(signed + "##\n");
                    }

                    String totalsigned = bld.toString();
                    String signedpdf[] = totalsigned.split("##");
                    System.out.println("pkcs7Base64Encoded length " + totalsigned.length());
                    System.out.println("No of signed pdf" + signedpdf.length);

                    // One PDF gives "sig##\n", which splits into ["sig", "\n"] (length 2), so only
                    // the signature is kept. Two PDFs give "a##\nb##\n", which splits into three
                    // pieces, so the whole joined text is kept, separators included.
                    if (signedpdf.length == 2) {
                        pkcs7Base64Encoded = signedpdf[0];
                    } else {
                        pkcs7Base64Encoded = totalsigned;
                    }
                    //Sign data
                    ssPdf = pkcs7Base64Encoded;

                    try {
                        // The token provider is removed from the JCA list once signing is done.
                        // Failures are only printed.
                        Security.removeProvider(keystoreEntry.getProvider().getName());
                    } catch (Exception ex) {
                        System.out.println(ex.getLocalizedMessage());
                    }

                    Writer output = null;
                    FileOutputStream fos = null;
                    // Only a single result is written to disk, and only when it does not start
                    // with "Error". Write errors are printed and do not stop the response from
                    // being filled.
                    if (signedpdf.length == 2) {
                        try {
                            if (pkcs7Base64Encoded.startsWith("Error") == false) {
                                byte[] signedPDF = Base64.decodeBase64(pkcs7Base64Encoded);
                                fos = new FileOutputStream(new File(kvatPDFFileName));
                                fos.write(signedPDF);
                                fos.close();
                            }
                        } catch (Exception ex) {
                            System.out.println("Error - " + ex.getLocalizedMessage());
                        }
                    }
                    
                    // The certificate details are stored in the response before the signature is
                    // checked, so they are set even when signing fails.
                    websignerResponse.setCertificateClass(signerCertificateClass);
                    websignerResponse.setCommonName(commonName);
                    websignerResponse.setCountry(country);
                    websignerResponse.setEmail(email);
                    websignerResponse.setExpiryDate(expiryDate);
                    websignerResponse.setIssuedDate(issuedDate);
                    websignerResponse.setIssuerCommonName(issuerCommonName);
                    websignerResponse.setSerialNumber(serialNumber);
                    websignerResponse.setSignature(ssPdf);
                    websignerResponse.setSubjectDN(subjectDN);

                    // An empty or blank result marks the response "failed" and keeps the dialog
                    // open for another try.
                    if (ssPdf == null || ssPdf.trim().length() == 0) {
                        System.out.println(ssPdf);
                        JOptionPane.showMessageDialog(this, "Digital signing operation failed");
                        websignerResponse.setFinalStatus("failed");
                        return;
                    }
                    if (websignerResponse != null) {

                        if (ssPdf != null) {
                            websignerResponse.setSignature(ssPdf);
                        }

                        try {
                            System.out.println("Trying to terminate "
                                    + keystoreEntry.getProvider());
                            // Logging out of an AuthProvider (for example a PKCS#11 token session)
                            // ends the session the signing used. Other provider types are only
                            // removed.
                            if (keystoreEntry.getProvider() instanceof AuthProvider) {
                                ((AuthProvider) keystoreEntry.getProvider()).logout();
                                System.out.println("Terminated the provider");
                            }
                            try {
                                Security.removeProvider(keystoreEntry.getProvider().getName());
                            } catch (Exception ex) {
                                System.out.println(ex.getLocalizedMessage());
                            }

                        } catch (Exception ex) {
                            System.out.println("Error - " + ex.getLocalizedMessage());
                        }
                        if (websignerResponse.getApplet() != null && pkcs7Base64Encoded.startsWith("Error") == false) {
                        }
                        // A result that starts with "Error" marks the session "failed". Otherwise
                        // the status keeps its earlier value.
                        if (pkcs7Base64Encoded.startsWith("Error")) {
                            websignerResponse.setFinalStatus("failed");
                        } 
                        // Hiding the dialog ends the modal wait in the constructor, so the caller
                        // can read the response. The dialog is not disposed here.
                        setVisible(false);

                    } else {
                        System.out.println("WebsignerRespnose is null");
                        JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
                    }

            } catch (NoSuchAlgorithmException ex) {
                // Only the missing SHA-256 algorithm or an IOException from the certificate name
                // parsing reaches these handlers, and both are only logged.
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
       
    }

    /**
     * Confirms the exit. Only when the response carries an applet does it log out of the Linux
     * token provider, hide and dispose the dialog, and mark the response "canceled". Without an
     * applet, the YES answer has no effect.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {

        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            if (websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                return;
            }

            if (websignerResponse.getApplet() != null) {

            try {
                // On Windows and Mac, linuxStore is null, so this call throws. The outer catch
                // only prints the error, and the dialog is still closed below.
                System.out.println("Trying to terminate "
                        + linuxStore.getInitProvider());
                if (linuxStore.getInitProvider() instanceof AuthProvider) {
                    ((AuthProvider) linuxStore.getInitProvider()).logout();
                    System.out.println("Terminated the provider");
                }
                try {
                    Security.removeProvider(linuxStore.getInitProvider().getName());
                } catch (Exception ex) {
                    System.out.println(ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                System.out.println("Error - " + ex.getLocalizedMessage());
            }

                setVisible(false);
                dispose();

                // The status is set only after the dialog is hidden and disposed.
                websignerResponse.setFinalStatus("canceled");

            }
        }
    }
 

    /**
     * File chooser filter that accepts .p12 and .pfx names in all-lowercase or all-uppercase, plus
     * directories so the user can navigate.
     */
    private static class P12Filter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx") || f.getName().endsWith(".PFX") || f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    private void jTabbedPaneStateChanged(ChangeEvent evt) {
    }

    /**
     * Opens a certificate viewer for the selected row. The certificate is taken from the Windows
     * store or, on other systems, from the Mac or Linux token store. Selection rules match the
     * Sign handler, and any failure while reading or showing the certificate is only logged.
     */
    private void viewCertificateActionPerformed(ActionEvent evt) {

        String alias = null;
        if (jLayeredPaneWindows.isVisible()) {
            System.out.println("Windows Tab Selected VVVV");
            // The Mac store is held in a LinuxStore variable, so one code path serves both token
            // stores.
            LinuxStore tokenStore = osName.startsWith("Mac") ? macStore : linuxStore;
            java.util.List<String> aliasesList = osName.startsWith("Windows") ? windowsStore.getAliasesList() : tokenStore.getAliasesList();
            int selectedRow = jTableWindows.getSelectedRow();
            // Same row check as in the Sign handler: -1 or a row past the alias list means no
            // usable selection.
            if (selectedRow >= aliasesList.size() || selectedRow < 0) {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            String selectedAlias = aliasesList.get(selectedRow);
            System.out.println("Alias:: " + selectedAlias);
            alias = selectedAlias;
            Certificate certificate = null;
            try {
                System.out.println("certificate getting");
                // The certificate is read without opening the private key, so viewing needs no
                // further prompt.
                certificate = osName.startsWith("Windows") ? windowsStore.getCertificate(alias) : tokenStore.getCertificate(alias);
                if (certificate != null) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;

                    System.out.println("certificate" + x509Certificate.getIssuerDN());

                    // A null owner gives the viewer no parent window.
                    certViewer = new CertViewer(null, x509Certificate);

                    certViewer.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            // Closing the viewer only hides it. The next click creates a new
                            // viewer.
                            certViewer.setVisible(false);
                        }
                    });
                    certViewer.setVisible(true);
                }
            } catch (Exception ex) {

                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);

            }

        }
    }

    private void jTableWindowsMouseClicked(MouseEvent evt) {

    }

    private void jTableWindowsMouseReleased(MouseEvent evt) {
       
    }

    private void jTableWindowsMousePressed(MouseEvent evt) {
    }

    /**
     * Lets the user pick one PDF, then loads its bytes as hex into toBeSignedData, which the Sign
     * handler needs in browse mode. Only an approved choice with a ".pdf" name changes that data.
     */
    private void jButtonBrowseActionPerformed(ActionEvent evt) {

        try {
            JFileChooser jfc = new JFileChooser();
            jfc.setDialogTitle("Please select the PDF file to be signed");  
            // An empty FileView subclass keeps the default file names and icons.
            jfc.setFileView(new FileView(){}); 
            jfc.setDialogType(JFileChooser.OPEN_DIALOG);
            jfc.setMultiSelectionEnabled(false);
            jfc.setFileFilter(new FileNameExtensionFilter("PDF File", "pdf"));
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int status = jfc.showOpenDialog(this);
            if (status == JFileChooser.APPROVE_OPTION) {
                String path = jfc.getSelectedFile().getAbsolutePath();
                // The name test is case-sensitive. "a.PDF" passes the chooser's extension filter
                // but is rejected here with an error message.
                if (path.endsWith(".pdf")) {
                    jTextAreaTBS.setText(path);
                    FileInputStream fis = new FileInputStream(new File(path));
                    // The buffer is sized from available() and filled by a single read() call.
                    byte[] stream = new byte[fis.available()];
                    fis.read(stream);
                    fis.close();
                    // Hex doubles the size: a 1,000-byte file becomes 2,000 characters of
                    // toBeSignedData.
                    toBeSignedData = new String(Hex.encode(stream));
                    jTextFieldPdf.setText(path);
                }
                else {
                    JOptionPane.showMessageDialog(this, "Please select valid PDF file", "Acme Trust", JOptionPane.ERROR_MESSAGE);
                }

            }
        } 
        catch (Exception e) {
            e.printStackTrace();

            // Any read error leaves toBeSignedData as it was and shows an error dialog.
            JOptionPane.showMessageDialog(this, "Error in opening PDF file", "Acme Trust", JOptionPane.ERROR_MESSAGE);
        }

    }

    private void jTextFieldPdfActionPerformed(ActionEvent evt) {
    }

    /**
     * Runs when the user closes the window, because the constructor disabled the default close.
     * Like the Cancel button, it acts on YES only when the response has an applet. It then logs
     * out of the Linux token provider, closes the dialog and marks the session "canceled".
     */
    public void close() {
  
        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?",
                "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            if (websignerResponse == null) {
                System.out.println("WebsignerRespnose is null");
                return;
            }

            if (websignerResponse.getApplet() != null) {

            try {
                // linuxStore is null on Windows and Mac. The resulting exception is only printed,
                // and closing continues below.
                System.out.println("Trying to terminate "
                        + linuxStore.getInitProvider());
                if (linuxStore.getInitProvider() instanceof AuthProvider) {
                    ((AuthProvider) linuxStore.getInitProvider()).logout();
                    System.out.println("Terminated the provider");
                }
                try {
                    Security.removeProvider(linuxStore.getInitProvider().getName());
                } catch (Exception ex) {
                    System.out.println(ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                System.out.println("Error - " + ex.getLocalizedMessage());
            }

                setVisible(false);
                dispose();

                // The status is written after the dialog has been hidden and disposed.
                websignerResponse.setFinalStatus("canceled");

            }

        }
      
    }

    /**
     * Does the page's part: signs the PDFs named as arguments (with none, the dialog lets the user browse for one) and
     * prints what the response holds.
     */
    public static void main(String args[]) throws IOException {
        WebsignerResponse response = new WebsignerResponse();
        // The applet makes the response non-null for getApplet(), which the Cancel and close paths
        // need before they close the dialog.
        response.setApplet(new java.applet.Applet());
        // Blocks while the modal dialog is showing and returns once a handler hides it, or at once
        // if the Windows store could not be read.
        new Websigner(request(args), response);
        System.out.println("Final status: " + response.getFinalStatus());
        System.out.println("Common name: " + response.getCommonName());
        System.out.println("Serial number: " + response.getSerialNumber());
        System.out.println("Subject DN: " + response.getSubjectDN());
        System.out.println("Issuer common name: " + response.getIssuerCommonName());
        System.out.println("Certificate class: " + response.getCertificateClass());
        System.out.println("Country: " + response.getCountry());
        System.out.println("Email: " + response.getEmail());
        System.out.println("Issued date: " + response.getIssuedDate());
        System.out.println("Expiry date: " + response.getExpiryDate());
        System.out.println("Signature: " + response.getSignature());
        // The exit is needed because a hidden but undisposed dialog keeps the Swing thread, and so
        // the JVM, running.
        System.exit(0);
    }

    /**
     * The request as the page fills it: from system properties named as its fields, with the PDFs to sign read from
     * the files named in args.
     */
    static WebsignerRequest request(String args[]) throws IOException {
        WebsignerRequest request = new WebsignerRequest();
        request.setpanNo(System.getProperty("panNo"));
        // Defaults to "signed.pdf", the file a single signed PDF is written to.
        request.setToBeDisplayed(System.getProperty("toBeDisplayed", "signed.pdf"));
        request.setPageNo(System.getProperty("pageNo", ""));
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        request.setCosign(Boolean.getBoolean("cosign"));
        request.setEnableExpiryCheck(Boolean.getBoolean("enableExpiryCheck"));
        request.setRegexFilterIssuerName(System.getProperty("regexFilterIssuerName"));
        request.setCertificateType(System.getProperty("certificateType"));
        request.setCertificateClass(System.getProperty("certificateClass"));
        request.setSignType(System.getProperty("signType"));
        // Set on the response class rather than on the request, before any dialog exists.
        WebsignerResponse.setCoordinate(System.getProperty("coordinate"));
        StringBuilder tbs = new StringBuilder();
        for (String arg : args) {
            // The separator goes only between entries. For example, args "a.pdf b.pdf" give
            // "hexA##hexB", which the Sign handler splits back into two PDFs.
            tbs.append(tbs.length() == 0 ? "" : "##").append(new String(Hex.encode(java.nio.file.Files.readAllBytes(new File(arg).toPath()))));
        }
        request.setTbs(tbs.toString());
        // With no file arguments, the request gets "5", which makes the constructor show the
        // browse controls and wait for a picked file.
        request.setPdfOutputFile(args.length == 0 ? "5" : "");
        return request;
    }
}
