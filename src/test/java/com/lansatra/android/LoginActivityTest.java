/*
 * Robolectric tests of the access flow, from the launcher intent to the customer or shop home. The
 * public static helpers build on one another: launch starts WelcomeActivity, loginScreen picks a
 * role and follows it to LoginActivity, and mailDialog, fill, register and logIn work the dialog
 * fragments by tag. The Google and Facebook helpers answer the sign-in activities the app starts
 * for a result. Tests share the "your_prefs" preferences and the FirebaseAuth singleton, and check
 * stored keys, the profile under utenti, dialogs, toasts and the activity that follows.
 */
package com.lansatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.ProfileInformationCache;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.negozio.ActivityNegozio;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The access jobs from the launcher: role choice, registration, mail, Google and Facebook login, reset, links, exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() throws Exception {
        GmsTestReset.reset();
    }

    /**
     * Same file name as SettingsManager's; tests read the role, first-start, userID and provider
     * keys from it.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
    }

    /** Taps the app's icon on the launcher. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit ACTION_MAIN with CATEGORY_LAUNCHER for WelcomeActivity, so it gets the same
        // intent as a tap on the app's icon.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
        return TestSupport.start(WelcomeActivity.class, main);
    }

    /** From the role choice (R.id.bottone_cliente or R.id.bottone_expo) to the login screen, both boxes ticked. */
    public static LoginActivity loginScreen(int role) {
        Activity welcome = launch();
        welcome.findViewById(role).performClick();
        // follow returns the activity started by the role tap. Both boxes are ticked so login
        // isn't stopped for missing consent, which the registration test checks by unticking one.
        LoginActivity login = (LoginActivity) TestSupport.follow(welcome);
        ((CheckBox) login.findViewById(R.id.checkboxTeC)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.checkBoxProvacy)).setChecked(true);
        return login;
    }

    public static TextView field(LoginActivity login, String tag, int id) {
        // Looks into the dialog of the fragment with that tag; with no such fragment the chain
        // throws NullPointerException, so the dialog must be open first.
        return ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    /** Types into the fields of the dialog shown under tag (id, text, id, text...), then taps its button. */
    public static void fill(LoginActivity login, String tag, int button, Object... idsAndTexts) {
        // Ids and texts go in pairs; an odd count throws ArrayIndexOutOfBoundsException. Only the
        // listed fields are set, so text typed by an earlier fill into the same dialog stays.
        for (int i = 0; i < idsAndTexts.length; i += 2) field(login, tag, (Integer) idsAndTexts[i]).setText((String) idsAndTexts[i + 1]);
        field(login, tag, button).performClick();
        TestSupport.idle();
    }

    /** Taps the mail button, then the given link (0 for none) of the mail dialog. */
    public static void mailDialog(LoginActivity login, int link) {
        login.findViewById(R.id.mail_login).performClick();
        TestSupport.idle();
        // With 0 the mail dialog is just left open; otherwise the link is tapped with nothing
        // typed, e.g. R.id.txtCreaAccount opens the registration dialog.
        if (link != 0) fill(login, LoginDialogFragment.TAG, link);
    }

    public static void register(LoginActivity login, String name, String mail, String password) {
        mailDialog(login, R.id.txtCreaAccount);
        // R.id.txtCreaAccount is both the link in the mail dialog and the create button of the
        // registration dialog; fill finds it in whichever dialog the tag names.
        fill(login, RegisterDialogFragment.TAG, R.id.txtCreaAccount, R.id.txtNome, name, R.id.txt_mail, mail, R.id.txt_pwd, password);
    }

    public static void logIn(LoginActivity login, String mail, String password) {
        mailDialog(login, 0);
        fill(login, LoginDialogFragment.TAG, R.id.txtLogin, R.id.txt_mail, mail, R.id.txt_pwd, password);
    }

    /** A new user registers and logs in from the launcher, as customer or shop; returns the home. */
    public static Activity signUp(int role, String name, String mail) {
        LoginActivity login = loginScreen(role);
        // Registration and login use the same password, so the login after registering can
        // succeed.
        register(login, name, mail, "segreta123");
        logIn(login, mail, "segreta123");
        return TestSupport.follow(login);
    }

    /** An account that was registered and verified on an earlier day, now signed out. */
    public static void existingAccount(String mail) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Sending the verification needs the user signed in by createUserWithEmailAndPassword;
        // signing out afterwards makes the test log in again through the screen.
        auth.createUserWithEmailAndPassword(mail, "segreta123");
        auth.getCurrentUser().sendEmailVerification();
        auth.signOut();
    }

    /** The message of an alert dialog that is showing. */
    public static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        // android.R.id.message is the message view of a standard alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is shown; the text is trimmed before comparing.
        return text == null ? null : text.getText().toString().trim();
    }

    /** A home's toolbar shows the app's name once: as the logo, with no title beside it. */
    private static void assertNameOnceInToolbar(Activity home) {
        // isEmpty accepts both a null and an empty title.
        assertTrue(TextUtils.isEmpty(((Toolbar) home.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.textViewLogo)).getText().toString());
    }

    @Test
    public void firstStartStoresTheRoleAndTheNextStartGoesStraightToLogin() {
        Activity welcome = launch();
        welcome.findViewById(R.id.bottone_expo).performClick();
        // The defaults differ from the expected values, so these pass only if the keys were
        // stored: 1 against default 0, true against default false.
        assertEquals(1, prefs().getInt("PrimoAvvioWelcome", 0));
        assertTrue(prefs().getBoolean("ImpostazioneNegozio", false));
        assertTrue(TestSupport.follow(welcome) instanceof LoginActivity);

        Activity again = launch();
        // The second launch finishes WelcomeActivity at once and leads straight to the login
        // screen with its mail button.
        assertTrue(again.isFinishing());
        assertTrue(TestSupport.follow(again).findViewById(R.id.mail_login).isShown());
    }

    @Test
    public void aSignedInUserReopensTheAppStraightIntoTheHomeOfTheStoredRole() {
        assertTrue(signUp(R.id.bottone_expo, "Bruno", "bruno@example.com") instanceof ActivityNegozio);

        Activity login = TestSupport.follow(launch());
        // The relaunched LoginActivity shows no mail button and hands on to the shop home.
        assertNull(login.findViewById(R.id.mail_login));
        Activity home = TestSupport.follow(login);
        assertTrue(home instanceof ActivityNegozio);
        assertNameOnceInToolbar(home);
    }

    @Test
    public void registrationSendsTheMailAndTheFirstLoginStoresTheTypedName() {
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        register(login, "Anna", "anna@example.com", "segreta123");
        assertEquals(login.getString(R.string.mail_verifica_inviata), message(ShadowDialog.getLatestDialog()));
        // Registration alone shows the verification-sent dialog and starts no activity; the home
        // only opens after logIn.
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "anna@example.com", "segreta123");
        Activity home = TestSupport.follow(login);
        assertTrue(home instanceof ActivityCliente);
        assertNameOnceInToolbar(home);
        // The path uses the userID the login stored in prefs; nome comes from the registration
        // form and provider is password.
        DataSnapshot profile = TestSupport.read("utenti/" + prefs().getString("userID", null) + "/anagrafica");
        assertEquals("Anna", profile.child("nome").getValue());
        assertEquals("anna@example.com", profile.child("email").getValue());
        assertEquals("password", profile.child("provider").getValue());
    }

    @Test
    public void anUnverifiedAddressGetsTheMailAgainOverTheLoginScreenAtLoginAsAtTheStart() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Created without sendEmailVerification, unlike existingAccount.
        auth.createUserWithEmailAndPassword("fabio@example.com", "segreta123");
        auth.signOut();
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        logIn(login, "fabio@example.com", "segreta123");
        assertEquals(login.getString(R.string.mail_verifica_inviata), message(ShadowDialog.getLatestDialog()));
        assertTrue(((CheckBox) login.findViewById(R.id.checkboxTeC)).isChecked());

        auth.createUserWithEmailAndPassword("gina@example.com", "segreta123"); // signed in, no mail sent yet
        login = (LoginActivity) TestSupport.follow(launch());
        assertEquals(login.getString(R.string.mail_verifica_inviata), message(ShadowDialog.getLatestDialog()));
        assertTrue(login.findViewById(R.id.mail_login).isShown());
        // No ProgressDialog may be left showing under the verification message.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void registrationRefusesMissingTicksEmptyFieldsBadAddressesShortPasswordsAndUsedAddresses() {
        existingAccount("usato@example.com");
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        ((CheckBox) login.findViewById(R.id.checkBoxProvacy)).setChecked(false);
        mailDialog(login, 0);
        // With a box unticked, the mail button only shows the termini_servizio snackbar and opens
        // no dialog.
        assertEquals(login.getString(R.string.termini_servizio), snackbar(login));
        assertNull(login.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
        ((CheckBox) login.findViewById(R.id.checkBoxProvacy)).setChecked(true);

        String tag = RegisterDialogFragment.TAG;
        mailDialog(login, R.id.txtCreaAccount);
        fill(login, tag, R.id.txtCreaAccount, R.id.txt_mail, "carla@example.com", R.id.txt_pwd, "segreta123");
        assertEquals(login.getString(R.string.errore_nome), field(login, tag, R.id.txtNome).getError().toString());
        // The first fill left the name empty and got errore_nome; this one adds the name and a
        // mail without @ while the password from before stays, so only the mail fails; the next
        // fixes the mail and types a five-letter password, which gets errore_password2.
        fill(login, tag, R.id.txtCreaAccount, R.id.txtNome, "Carla", R.id.txt_mail, "carla.example.com");
        assertEquals(login.getString(R.string.errore_mail), field(login, tag, R.id.txt_mail).getError().toString());
        fill(login, tag, R.id.txtCreaAccount, R.id.txt_mail, "carla@example.com", R.id.txt_pwd, "corta");
        assertEquals(login.getString(R.string.errore_password2), field(login, tag, R.id.txt_pwd).getError().toString());
        for (String refused : new String[] {"carla@example", "usato@example.com"}) {
            // Reset before each attempt so the toast checked comes from that attempt; for both
            // addresses the test expects errore_login, the second being the one existingAccount
            // took.
            ShadowToast.reset();
            register(login, "Carla", refused, "segreta123");
            assertEquals(login.getString(R.string.errore_login), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused registration leaves a user signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void mailLoginRefusesAWrongPasswordOffersTheAddressAgainAndOpensTheHome() {
        existingAccount("dario@example.com");
        LoginActivity login = loginScreen(R.id.bottone_expo);
        logIn(login, "dario@example.com", "sbagliata");
        assertEquals(login.getString(R.string.errore_login), ShadowToast.getTextOfLatestToast());
        // After a wrong password the toast shows and no activity starts.
        assertNull(shadowOf(login).getNextStartedActivity());

        mailDialog(login, 0);
        // The reopened mail dialog still holds the address of the failed attempt, so only the
        // password is typed.
        assertEquals("dario@example.com", field(login, LoginDialogFragment.TAG, R.id.txt_mail).getText().toString());
        fill(login, LoginDialogFragment.TAG, R.id.txtLogin, R.id.txt_pwd, "segreta123");
        assertTrue(TestSupport.follow(login) instanceof ActivityNegozio);
        assertEquals("password", prefs().getString("provider", null));
    }

    @Test
    public void forgottenPasswordSendsTheResetMailToAKnownAddressOnly() {
        existingAccount("elena@example.com");
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        String tag = ChangePasswordFragment.TAG;
        mailDialog(login, R.id.password_dimenticata);
        fill(login, tag, R.id.txtInvia, R.id.txt_mail, "elena.example.com");
        assertEquals(login.getString(R.string.errore_mail), field(login, tag, R.id.txt_mail).getError().toString());
        fill(login, tag, R.id.txtInvia, R.id.txt_mail, "elena@example.com");
        assertEquals(login.getString(R.string.mail_inviata), ShadowToast.getTextOfLatestToast());

        // An unknown address: the service refuses it, and the app confirms nothing.
        ShadowToast.reset();
        mailDialog(login, R.id.password_dimenticata);
        fill(login, tag, R.id.txtInvia, R.id.txt_mail, "nessuno@example.com");
        // For an address with no account there is no toast and the dialog is gone.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(login.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Taps Google's button and hands back what Google's sign-in activity returns: the account with its ID token. */
    public static void googleSignIn(LoginActivity login) throws Exception {
        login.findViewById(R.id.imageGoogle).performClick();
        // The intent of the started sign-in activity is reused so receiveResult answers that same
        // request.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // The account comes from JSON through GoogleSignInAccount.zaa, with an ID token, an email
        // and a display name.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(
                "{\"id\":\"g1\",\"tokenId\":\"google-id-token\",\"email\":\"fabio@gmail.com\",\"displayName\":\"Fabio\","
                        + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[\"email\"]}");
        // The returned intent carries the account and a success status under these keys.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        TestSupport.idle();
    }

    /** Taps Facebook's button and hands back what Facebook's login activity returns: its request with a token. */
    public static void facebookSignIn(LoginActivity login) throws Exception {
        login.findViewById(R.id.imageFB).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        // The request the app sent is read back from the started intent, so the result is built
        // for that same request.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("facebook-token", FacebookSdk.getApplicationId(), "fb1",
                Arrays.asList("email", "public_profile"), null, null, null, null, null, null);
        // The profile the SDK then asks Facebook's server for, as its cache would hold it.
        ProfileInformationCache.putProfileInformation("facebook-token", new JSONObject("{\"id\":\"fb1\",\"name\":\"Gino\"}"));
        // createTokenResult is found with getDeclaredMethod and made accessible, then called
        // statically (null target) with the request and token; the Parcelable it returns goes back
        // under the LoginFragment result key.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        TestSupport.idle();
    }

    @Test
    public void googleLoginCarriesGoogleResultToTheHome() throws Exception {
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        googleSignIn(login);
        assertTrue(TestSupport.follow(login) instanceof ActivityCliente);
        // The provider saved in the profile is google.com.
        assertEquals("google.com", TestSupport.read("utenti/" + prefs().getString("userID", null) + "/anagrafica/provider").getValue());
    }

    @Test
    public void facebookLoginCarriesFacebookResultToTheHome() throws Exception {
        LoginActivity login = loginScreen(R.id.bottone_expo);
        facebookSignIn(login);
        assertTrue(TestSupport.follow(login) instanceof ActivityNegozio);
        // The provider saved in the profile is facebook.com.
        assertEquals("facebook.com", TestSupport.read("utenti/" + prefs().getString("userID", null) + "/anagrafica/provider").getValue());
    }

    @Test
    public void termsAndPrivacyOpenFromTheLoginLinks() {
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        assertEquals(login.getString(R.string.testo_termini), page(login, R.id.TeClink));
        assertEquals(login.getString(R.string.testo_privacy), page(login, R.id.privacy));
    }

    /** Taps a link or row of {@code from} and returns the text of the page it opens. */
    public static String page(Activity from, int link) {
        from.findViewById(link).performClick();
        // The text comes from R.id.testo of the activity the tap started.
        return ((TextView) TestSupport.follow(from).findViewById(R.id.testo)).getText().toString();
    }

    @Test
    public void exitOnTheLoginScreenReturnsToTheRoleChoice() {
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        login.findViewById(R.id.txtexit).performClick();
        // Default 1 makes this pass only if exit stored 0; the next launch then shows the role
        // choice again, as the last line checks.
        assertEquals(0, prefs().getInt("PrimoAvvioWelcome", 1));
        Activity welcome = TestSupport.follow(login);
        assertTrue(welcome.findViewById(R.id.bottone_cliente).isShown());
        assertTrue(launch().findViewById(R.id.bottone_expo).isShown());
    }
}
